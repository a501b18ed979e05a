/*
 * Mutable pair of two string identifiers, compared and hashed by value.
 */
package com.syredor.eosautsrv

data class ParmSesionApp(var id_appag: String, var id_sesion: String)
