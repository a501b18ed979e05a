/*
 * Immutable record of an integer id and a name string.
 */
package com.syredor.eosautsrv

data class PinPad(
    val id_trm: Int,
    val nom_trm: String
)
