/*
 * Immutable value holding an integer id, three strings and one Boolean flag.
 */
package com.syredor.eosautsrv

data class ModoOrden(
    val id_mod_ord: Int,
    val nom_mod_ord: String,
    val b_col_mod_ord: String,
    val b_col_txt_mod_ord: String,
    val re_mod_ord: Boolean
)
