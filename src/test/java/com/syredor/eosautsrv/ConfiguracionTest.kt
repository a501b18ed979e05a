package com.syredor.eosautsrv

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.util.Base64
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.syredor.eosautsrv.__nucleo.Carta
import com.syredor.eosautsrv.__nucleo.CartaRespuesta
import com.syredor.eosautsrv.__nucleo.Impresion
import com.syredor.eosautsrv.__nucleo.Pet
import com.syredor.eosautsrv.configurador.BuscandoServidor
import com.syredor.eosautsrv.configurador.CnfPet
import com.syredor.eosautsrv.configurador.Conectar
import com.syredor.eosautsrv.configurador.Inicio1
import com.syredor.eosautsrv.configurador.SeleccionarServidor
import com.syredor.eosautsrv.configurador.SelectorDispositivo
import java.io.File
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.ServidorZirel.Companion.leer

/** Start, setup, registration, connection, screensaver, printing and server messages. */
class ConfiguracionTest : Kiosko() {

    @Test
    fun inicioSinConfiguracionAbreSetupYConConfiguracionConecta() {
        // The launcher is built before any configuration exists, and the same instance is clicked
        // again after configurar(), so the button reads the saved configuration at click time
        // rather than at creation.
        val m = lanzador()
        m.findViewById<Button>(R.id.btn_1).performClick()
        assertEquals(Inicio1::class.java.name, siguiente().component!!.className)
        configurar(m)
        m.findViewById<Button>(R.id.btn_1).performClick()
        assertEquals(Conectar::class.java.name, siguiente().component!!.className)
    }

    @Test
    fun setupBuscaElServidorVuelveABuscarYCancela() {
        // The scan walks the /24 of every interface that is up: only loopback may be up here.
        for (intf in NetworkInterface.getNetworkInterfaces())
            // The scan below may then reach only loopback, which is why its only result can be
            // 127.0.0.1.
            assertTrue("fuera del espacio de red de solo loopback: ${intf.name}", !intf.isUp || intf.isLoopback)
        lanzador()
        Robolectric.buildActivity(Inicio1::class.java).setup().get().findViewById<Button>(R.id.btn_buscar_servidor).performClick()
        // BuscandoServidor is built but not driven: once its scan ends it starts
        // SeleccionarServidor by itself, and siguiente() waits up to 30 s for that.
        abrirSiguiente<BuscandoServidor>()
        val sel = abrirSiguiente<SeleccionarServidor>()
        val lista = sel.findViewById<ListView>(R.id.configurador_seleccionar_servidor_list)
        assertEquals(listOf("127.0.0.1"), (0 until lista.adapter.count).map { lista.adapter.getItem(it) })
        sel.findViewById<Button>(R.id.btn_volver).performClick()
        // Volver must start a new BuscandoServidor, which is built from that very intent; cancel
        // only finishes it, and destroy() then takes it through onDestroy.
        val buscar = Robolectric.buildActivity(BuscandoServidor::class.java, siguiente()).setup()
        buscar.get().findViewById<Button>(R.id.btn_buscar_servidor_cancelar).performClick()
        assertTrue(buscar.get().isFinishing)
        buscar.destroy()
    }

    @Test
    fun registroGuardaElTokenYConecta() {
        lanzador()
        // The server list comes from the "servidores" extra, so no scan runs in this test.
        val sel = Robolectric.buildActivity(SeleccionarServidor::class.java,
            Intent().putStringArrayListExtra("servidores", arrayListOf("127.0.0.1"))).setup().get()
        val servidores = sel.findViewById<ListView>(R.id.configurador_seleccionar_servidor_list)
        servidores.performItemClick(null, 0, 0)
        val disp = abrirSiguiente<SelectorDispositivo>()
        val lista = disp.findViewById<ListView>(R.id.configurador_selector_dispositivo_list)
        esperar { lista.adapter != null }
        assertEquals("Sucursal Centro", disp.findViewById<TextView>(R.id.configurador_selector_dispositivo_titulo_lbl).text)
        assertEquals(listOf("Kiosko 1", "Kiosko 2"), (0 until lista.adapter.count).map { lista.adapter.getItem(it).toString() })
        val configurar = disp.findViewById<Button>(R.id.configurador_selector_dispositivo_configurar_btn)
        // With nothing selected, configurar only shows a toast and registers nothing.
        configurar.performClick()
        assertEquals("Seleccione una terminal", ShadowToast.getTextOfLatestToast())
        // Position 1 is "Kiosko 2", the terminal with id 2 that is checked after saving.
        lista.performItemClick(null, 1, 1)
        configurar.performClick()
        esperar { CnfPet.Cargar(disp).Completo }
        val cnf = CnfPet.Cargar(disp)
        assertEquals("127.0.0.1", cnf.IpSrv)
        assertEquals(2, cnf.Aut!!.id)
        // The token is the random UUID that regdisp issued, so only its presence can be checked.
        assertTrue(cnf.Aut!!.tkn.isNotBlank())
        abrirSiguiente<Conectar>()
        abrirSiguiente<ProtectorActivity>()
        assertEquals("Kiosko 2", MainActivity.main.Vars_gen.nom_trm)
    }

    @Test
    fun selectorNoSeTrabaConServidorLentoYMuestraSuRespuestaErronea() {
        lanzador()
        ServerSocket(CnfPet.PUERTO_E, 1, InetAddress.getByName("127.0.0.2")).use { lento ->
            val contestar = CountDownLatch(1)
            thread(isDaemon = true) {
                lento.accept().use { s ->
                    s.getOutputStream().write("BIENVENIDO A ZIREL\u0004".toByteArray())
                    leer(s.getInputStream())
                    // The wait is capped at 5 s, so the thread still ends if the test fails before
                    // countDown.
                    contestar.await(5, TimeUnit.SECONDS)
                    s.getOutputStream().write("ok sin lista\u0004".toByteArray())
                }
            }
            // setup() must return in under 4 s while the server is still holding its answer, which
            // shows the request does not block the main thread.
            val inicio = System.currentTimeMillis()
            Robolectric.buildActivity(SelectorDispositivo::class.java, Intent().putExtra("ip", "127.0.0.2")).setup()
            assertTrue(System.currentTimeMillis() - inicio < 4000)
            // Once released, the reply "ok sin lista" is no device list: the app shows it in a
            // toast and goes back to Inicio1.
            contestar.countDown()
            assertEquals(Inicio1::class.java.name, siguiente().component!!.className)
            assertTrue(ShadowToast.getTextOfLatestToast().contains("sin"))
        }
    }

    @Test
    fun conectarDescargaYConTokenRechazadoReintentaHastaReconfigurar() {
        // The first run with a valid token copies the files listed by lstpiccompleto into
        // MainActivity.dir_pic, and three of them are compared byte for byte with stubs/pic.
        hastaProtector()
        assertEquals(1, MainActivity.main.Vars_gen.id_trm)
        for (nom in listOf("kiosko_banner/1.png", "kiosko_banner/2.png", "art/101.jpg"))
            assertArrayEquals(File("stubs/pic/$nom").readBytes(), File(MainActivity.dir_pic, nom).readBytes())

        val m = lanzador()
        configurar(m, "token-ajeno")
        m.findViewById<Button>(R.id.btn_1).performClick()
        val c = abrirSiguiente<Conectar>()
        esperar { c.findViewById<LinearLayout>(R.id.ll_err).visibility == View.VISIBLE }
        assertEquals("Token no válido\n\nReintentando...", c.findViewById<TextView>(R.id.configurador_conectar_error_txt).text)
        // tocar sends a real touch through the window, so this also proves that btn_config is
        // reachable while the error layout is shown. Confirming the dialog clears the saved
        // configuration and sends the app back to Inicio1.
        tocar(c.findViewById<ImageButton>(R.id.btn_config))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        esperar { c.isFinishing }
        assertTrue(!CnfPet.Cargar(c).Completo)
        assertEquals(Inicio1::class.java.name, siguiente().component!!.className)
    }

    @Test
    fun protectorRotaLasImagenesYUnToqueAbreElMenu() {
        val p = hastaProtector()
        val img = p.findViewById<ImageView>(R.id.img_protector)
        // One pixel of the shown bitmap is enough to tell the two banner files apart.
        fun color() = (img.drawable as BitmapDrawable).bitmap.getPixel(1, 1)
        // The ImageView holds no BitmapDrawable until the first banner has loaded.
        esperar { img.drawable is BitmapDrawable }
        val primera = color()
        // With the two banners that stubs/pic holds, one change shows the other and a second
        // change shows the first again, so the rotation wraps.
        p.cambiar_imagen()
        assertNotEquals(primera, color())
        p.cambiar_imagen()
        assertEquals(primera, color())
        img.performClick()
        assertEquals(MenuGeneral::class.java.name, siguiente().component!!.className)
    }

    @Test
    fun imprimirEntregaLosBytesAlPuerto9100() {
        // Plays a network printer on port 9100; a backlog of 1 fits the single connection
        // expected.
        ServerSocket(9100, 1, InetAddress.getByName("127.0.0.1")).use { impresora ->
            var recibido = byteArrayOf()
            // readBytes returns only when the other side closes, so Imprimir must close its socket
            // for this thread to end.
            val t = thread { impresora.accept().use { recibido = it.getInputStream().readBytes() } }
            val datos = byteArrayOf(0x1b, 0x40, 'h'.code.toByte(), 'o'.code.toByte(), 0x0a)
            // With 2 as the second argument, the assertion expects the bytes twice in a row over
            // one accepted connection.
            Impresion("127.0.0.1", 2, Base64.encodeToString(datos, Base64.DEFAULT)).Imprimir()
            // The join is capped at 5 s, so a stalled Imprimir fails the assertion instead of
            // hanging the test.
            t.join(5000)
            assertArrayEquals(datos + datos, recibido)
        }
    }

    @Test
    fun esperarLeeLaCartaDelServidorYRespuestaContesta() {
        // Port 0 lets the OS pick a free port, which is read back through localPort.
        ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { srv ->
            var contestado = ""
            val t = thread {
                srv.accept().use { s ->
                    s.getOutputStream().write("BIENVENIDO A ZIREL\u0004".toByteArray())
                    // The pause keeps the greeting and the letter out of a single read.
                    Thread.sleep(300)
                    s.getOutputStream().write("{\"m\":\"imprimir\",\"c\":\"[1]\"}\u0004".toByteArray())
                    contestado = leer(s.getInputStream())!!
                }
            }
            val pet = Pet("127.0.0.1", srv.localPort)
            // Esperar turns the JSON fields m and c into a Carta.
            assertEquals(Carta("imprimir", "[1]"), pet.Esperar())
            pet.Respuesta(CartaRespuesta(true, "\"hecho\""))
            t.join(5000)
            // c stays a JSON string and is escaped inside the outer object; with no third argument
            // given, coderr is written as 0.
            assertEquals("{\"ok\":true,\"c\":\"\\\"hecho\\\"\",\"coderr\":0}", contestado)
        }
    }
}
