/*
 * Immutable data class carrying three Boolean flags (captado, en_proceso, es_aprobado) plus a
 * mensaje text.
 */
package com.syredor.eosautsrv

data class RespPinpadStatusPago(
    val captado: Boolean,
    val en_proceso: Boolean,
    val es_aprobado: Boolean,
    val mensaje: String
)
