/*
 * Wraps a reply made of a success flag, text and an error code that defaults to zero, and parses
 * its text as JSON on request.
 */
package com.syredor.eosautsrv.__nucleo

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue

class CartaRespuesta(val ok: Boolean, val c: String, val coderr: Int = 0) {
    inline fun <reified T> A_objeto(): T {
        val objectMapper = jacksonObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        return objectMapper.readValue<T>(c)
    }

    inline fun <reified T> A_objeto_exception(): T {
        // On failure the text becomes the MensajeAlerta message instead of being parsed.
        if (!ok) {
            throw MensajeAlerta(c)
        }
        else
            return A_objeto<T>()
    }
}
