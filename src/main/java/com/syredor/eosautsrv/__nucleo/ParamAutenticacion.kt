/*
 * Has four required values fixed at construction, plus mutable device and system fields that
 * default to empty text, zero or false.
 */
package com.syredor.eosautsrv.__nucleo

data class ParamAutenticacion( val tp: String, val id: Int, val tkn: String, val origen: String,
    var marca_modelo :String  = "",
    var procesador   :String  = "",
    var so_nombre    :String  = "",
    var so_64        :Byte    = 0,
    var version      :String  = "",
    var invit        :Boolean = false
) {
}
