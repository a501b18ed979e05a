/*
 * Data class pairing an id_sesion string with a qr string; both fields are mutable.
 */
package com.syredor.eosautsrv

data class RespSesionApp(
    var id_sesion: String,
    var qr: String
)
