/*
 * Sends Base64-encoded raw print data to a printer on port 9100, once per copy, over a single
 * connection.
 */
package com.syredor.eosautsrv.__nucleo

import android.util.Base64
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket

class Impresion(val nom_impresora:String, var copias: Int, val raw64: String) {
    fun Imprimir( copias: Int?=null ) {
        if (copias!=null)
            // The override is stored, so later calls without an argument reuse it.
            this.copias=copias

        val socket = Socket()

        try {
            socket.soTimeout = 20_000
            socket.tcpNoDelay = true
            // Port 9100 takes raw print data, so the decoded bytes go out unchanged, once per copy.
            socket.connect(InetSocketAddress(nom_impresora, 9100), 20_000
            )
            val out: OutputStream = socket.getOutputStream()

            // With zero or negative copies nothing is sent, but the socket still connects; the
            // data is decoded again for each copy.
            repeat(this.copias) { out.write(Base64.decode(raw64,  Base64.DEFAULT)) }
            out.flush()
        } finally {
            socket.close()
        }
    }
}
