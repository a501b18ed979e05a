/*
 * Exception carrying only a message, which CartaRespuesta throws when a reply is not ok.
 */
package com.syredor.eosautsrv.__nucleo

class MensajeAlerta(mensaje: String) : Exception(mensaje) {
}
