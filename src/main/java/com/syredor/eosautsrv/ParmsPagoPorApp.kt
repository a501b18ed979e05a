/*
 * Mutable record; callers may omit id_sesion and auto_generar_corte, which take defaults.
 */
package com.syredor.eosautsrv

data class ParmsPagoPorApp(
    var id_c: String,
    var id_tip_pag: Int,
    var monto: Double,
    var propina: Double,
    var id_sesion: String = "",
    var auto_generar_corte: Boolean = true
)
