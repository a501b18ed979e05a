/*
 * Jackson type token that keeps the generic CartaRespuesta type for deserialization.
 */
package com.syredor.eosautsrv.__nucleo

import com.fasterxml.jackson.core.type.TypeReference

class CartaRespuestaTypeRef:TypeReference<CartaRespuesta>()
