/*
 * Holds a string and an optional payload of any type, possibly null.
 */
package com.syredor.eosautsrv.__nucleo

data class CartaInicial(val fzi: String, val p: Any?) {
}
