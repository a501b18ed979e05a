/*
 * Checks Pet, the app's TCP client, against hand-written servers on a random loopback port: every
 * message ends in byte 4, and the server greets first, then answers each request it reads. guion()
 * runs an accept loop that counts connections and records every received message in recibidos, so
 * tests can assert how many logins (tokgin) or connections the client made. JUnit builds a new
 * instance for each test, so each test gets its own ServerSocket, and cerrar() closes it.
 */
package com.syredor.eosautsrv

import com.syredor.eosautsrv.__nucleo.CartaInicial
import com.syredor.eosautsrv.__nucleo.CartaRespuesta
import com.syredor.eosautsrv.__nucleo.MensajeAlerta
import com.syredor.eosautsrv.__nucleo.ParamAutenticacion
import com.syredor.eosautsrv.__nucleo.Pet
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.ServidorZirel.Companion.leer

/** Rules of Pet, the app's TCP client, against a scripted server on loopback. */
@RunWith(RobolectricTestRunner::class)
class PetTest {
    private val srv = ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"))
    private val conexiones = AtomicInteger()
    private val recibidos = mutableListOf<String>()

    @After
    fun cerrar() = srv.close()

    /** Each connection is greeted, then each message gets responder's answer; null closes it. */
    private fun guion(responder: (String) -> String?) = thread(isDaemon = true) {
        while (true) {
            // cerrar() closing srv makes accept throw, which ends this loop.
            val s: Socket = try { srv.accept() } catch (e: Exception) { break }
            conexiones.incrementAndGet()
            thread(isDaemon = true) {
                s.use {
                    s.getOutputStream().write("BIENVENIDO A ZIREL\u0004".toByteArray())
                    while (true) {
                        val msg = leer(s.getInputStream()) ?: break
                        // recibidos is shared by every connection thread and read by the test
                        // thread.
                        synchronized(recibidos) { recibidos.add(msg) }
                        // A null from responder leaves the loop and closes the socket, as a server
                        // that drops the connection mid-request would.
                        s.getOutputStream().write((responder(msg) ?: break).toByteArray() + 4.toByte())
                    }
                }
            }
        }
    }

    private fun pet() = Pet("127.0.0.1", srv.localPort, ParamAutenticacion("Pos", 1, "tkn", "A"))

    @Test
    fun unMensajeEnVariasLecturasSeUneHastaElEot() {
        thread(isDaemon = true) {
            srv.accept().use { s ->
                val out = s.getOutputStream()
                // The greeting and the reply each come in two writes 200 ms apart, so Pet must
                // keep reading until byte 4. The reply is cut after 5 bytes: "ok", two spaces and
                // the first byte of ñ's two-byte UTF-8 form, so decoding must wait for the whole
                // message.
                out.write("BIENVENIDO".toByteArray()); Thread.sleep(200)
                out.write(" A ZIREL\u0004".toByteArray())
                leer(s.getInputStream())
                val resp = "ok  ñandú \u0004".toByteArray()
                out.write(resp, 0, 5); Thread.sleep(200)
                out.write(resp, 5, resp.size - 5)
            }
        }
        // The expected value shows that the leading "ok" and the surrounding spaces are dropped
        // from " ñandú ".
        assertEquals("ñandú", Pet("127.0.0.1", srv.localPort).SolicitudInicial(CartaInicial("listdisp", "Pos")))
    }

    @Test
    fun solicitudInicialLanzaElTextoDelServidorOLaFaltaDeRespuesta() {
        // A reply that is not "ok …" is thrown with its text as the message, and an empty reply
        // gives a message that names the request.
        guion { if (it.contains("regdisp")) "Terminal desconocida" else "" }
        val pet = Pet("127.0.0.1", srv.localPort)
        assertEquals("Terminal desconocida", assertThrows(Exception::class.java) { pet.SolicitudInicial(CartaInicial("regdisp", 9)) }.message)
        assertEquals("No se recibió respuesta para \"listdisp\"",
            assertThrows(Exception::class.java) { pet.SolicitudInicial(CartaInicial("listdisp", "Pos")) }.message)
    }

    @Test
    fun solicitarAutenticaIntentosMasUnaVecesAntesDeFallar() {
        guion { "Token no válido" }
        // With the default attempts, Pet logs in 2 times before failing; with 3, it tries 4 more
        // times (6 in all), so each call makes attempts + 1 tries.
        assertEquals("Token no válido", assertThrows(Exception::class.java) { pet().Solicitar("prueba", null) }.message)
        assertEquals(2, recibidos.count { it.contains("tokgin") })
        assertThrows(Exception::class.java) { pet().Solicitar("prueba", null, 3) }
        assertEquals(6, recibidos.count { it.contains("tokgin") })
    }

    @Test
    fun pingReconectaCuandoElServidorCierraYNoCuandoContesta() {
        val pings = AtomicInteger()
        guion {
            when {
                it.contains("tokgin") -> "ok bienvenido"
                // The first PRB gets no answer and the connection closes; later pings get TST.
                it == "PRB" -> if (pings.incrementAndGet() == 1) null else "TST"
                else -> "{\"ok\":true,\"c\":\"\\\"hecho\\\"\",\"coderr\":0}"
            }
        }
        val pet = pet()
        // Three requests use 2 connections and 2 logins: only the dropped ping made Pet reconnect
        // and log in again, while answered pings kept the connection.
        repeat(3) { assertEquals("hecho", pet.Solicitar("prueba", null).A_objeto_exception<String>()) }
        assertEquals(2, conexiones.get())
        assertEquals(2, recibidos.count { it.contains("tokgin") })
    }

    @Test
    fun aObjetoExceptionLanzaElTextoSiNoEsOk() {
        // When ok is false, MensajeAlerta is thrown with c as its message; when it is true, c is
        // parsed as JSON into the requested type.
        assertEquals("Cuenta cerrada", assertThrows(MensajeAlerta::class.java) {
            CartaRespuesta(false, "Cuenta cerrada", 1).A_objeto_exception<List<Int>>()
        }.message)
        assertEquals(listOf(1, 2), CartaRespuesta(true, "[1,2]").A_objeto_exception<List<Int>>())
    }
}
