/*
 * Mutable pair of a Double amount and a Boolean flag, value-compared.
 */
package com.syredor.eosautsrv

data class RespCerrar(var cambio: Double, var abrir_gaveta: Boolean)
