package com.syredor.eosautsrv

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.google.android.material.tabs.TabLayout
import com.syredor.eosautsrv.__nucleo.CartaInicial
import com.syredor.eosautsrv.__nucleo.ParamAutenticacion
import com.syredor.eosautsrv.__nucleo.Pet
import com.syredor.eosautsrv.configurador.CnfPet
import com.syredor.eosautsrv.configurador.Conectar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.ServidorZirel

/** Test helpers: the server stand-in, the main looper, and the activities that the app starts. */
@RunWith(RobolectricTestRunner::class)
abstract class Kiosko {
    lateinit var servidor: ServidorZirel

    @Before
    fun arrancarServidor() {
        servidor = ServidorZirel().iniciar()
    }

    @After
    fun pararServidor() = servidor.close()

    /** Runs the main looper until cond holds. */
    fun esperar(segundos: Int = 20, cond: () -> Boolean) {
        val fin = System.currentTimeMillis() + segundos * 1000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            if (System.currentTimeMillis() > fin) throw AssertionError("tiempo agotado")
            Thread.sleep(20)
        }
    }

    /** A finger's tap at the centre of v, through its window: a view laid over v would take it. */
    fun tocar(v: View) {
        val xy = IntArray(2).also { v.getLocationInWindow(it) }
        for (accion in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            v.rootView.dispatchTouchEvent(MotionEvent.obtain(0, 0, accion, xy[0] + v.width / 2f, xy[1] + v.height / 2f, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun siguiente(): Intent {
        var i: Intent? = null
        esperar(30) { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { i = it } != null }
        return i!!
    }

    /** Creates the activity that the app started next, which must be of class T. */
    inline fun <reified T : Activity> abrirSiguiente(): T {
        val i = siguiente()
        assertEquals(T::class.java.name, i.component!!.className)
        return Robolectric.buildActivity(T::class.java, i).setup().get()
    }

    fun lanzador(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Registers terminal 1 with token tkn (by default the one regdisp gives) and saves it, as SelectorDispositivo does. */
    fun configurar(a: Activity, tkn: String? = null) {
        val token = tkn ?: Pet("127.0.0.1", CnfPet.PUERTO_E).SolicitudInicial(CartaInicial("regdisp", mapOf("disp" to "Pos", "id" to 1)))
        CnfPet(true, "127.0.0.1", ParamAutenticacion("Pos", 1, token, "A")).Guardar(a)
    }

    /** From the launcher, with a saved configuration, to the screensaver. */
    fun hastaProtector(): ProtectorActivity {
        val m = lanzador()
        configurar(m)
        m.findViewById<Button>(R.id.btn_1).performClick()
        abrirSiguiente<Conectar>()
        return abrirSiguiente()
    }

    /** From the screensaver's tap to the loaded menu. */
    fun hastaMenu(): MenuGeneral {
        hastaProtector().findViewById<ImageView>(R.id.img_protector).performClick()
        val m = abrirSiguiente<MenuGeneral>()
        esperar { m.info_ticket_actual != null && m.findViewById<TabLayout>(R.id.tablay_categorias).tabCount > 0 }
        return m
    }
}
