/*
 * Data class carrying id_cp, an en_espera flag and a msg text, all mutable.
 */
package com.syredor.eosautsrv

data class RespStatusSesionApp(
    var id_cp: String,
    var en_espera: Boolean,
    var msg: String
    )
