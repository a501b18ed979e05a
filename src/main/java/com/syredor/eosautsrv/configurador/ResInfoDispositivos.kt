/*
 * Server reply to the device-list request: its name and devices.
 */
package com.syredor.eosautsrv.configurador

import com.syredor.eosautsrv.__nucleo.PropiDisp

data class ResInfoDispositivos(val nom_servidor:String, val disps:List<PropiDisp>) { }
