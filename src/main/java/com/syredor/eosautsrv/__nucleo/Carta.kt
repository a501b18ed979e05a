/*
 * Pairs two strings and reads the second one, c, as JSON into whatever type the caller names.
 */
package com.syredor.eosautsrv.__nucleo

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue

data class Carta(val m: String, val c: String) {
    inline fun <reified T> A_objeto(): T {
        // Unknown JSON fields are skipped rather than failing the read, but malformed text still
        // throws.
        val objectMapper = jacksonObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        return objectMapper.readValue<T>(c)
    }
}
