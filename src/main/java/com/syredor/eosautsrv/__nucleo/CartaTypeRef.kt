/*
 * Jackson type token used to deserialize incoming JSON into Carta objects.
 */
package com.syredor.eosautsrv.__nucleo

import com.fasterxml.jackson.core.type.TypeReference

class CartaTypeRef:TypeReference<Carta>()
