/*
 * Pairs a name with a numeric id; its string form is only the name.
 */
package com.syredor.eosautsrv.__nucleo

data class PropiDisp (val Nom:String, val Id:Int){
    override fun toString():String=Nom
}
