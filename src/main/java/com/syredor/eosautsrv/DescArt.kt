/*
 * One discount on a ticket line: identifier, name and amount.
 */
package com.syredor.eosautsrv

data class DescArt(
    val id_dsc:Int,
    val nombre:String,
    val monto:Double
)
