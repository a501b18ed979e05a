/*
 * Mutable record; unlike ParmsPagoPorApp every field, auto_generar_corte included, must be given.
 */
package com.syredor.eosautsrv

data class RegistrarPago(
    var id_c: String,
    var id_tip_pag: Int,
    var monto: Double,
    var propina: Double,
    var referencia: String,
    var nombre: String,
    var id_dips_ejecutor: Int,
    var auto_generar_corte: Boolean
)
