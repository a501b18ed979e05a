package com.syredor.eosautsrv

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputLayout
import com.syredor.eosautsrv.MainActivity.Companion.zirel
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Menu, article and order, and the rules that they rest on. */
class OrdenTest : Kiosko() {

    /**
     * A RecyclerView binds rows only after a layout pass, so the holder at position i is polled
     * until it exists.
     */
    private fun fila(rv: RecyclerView, i: Int): View {
        esperar { rv.findViewHolderForAdapterPosition(i) != null }
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * Taps an article tile inside the nested list of its category row. Opening an article already
     * adds its line to the account, and the detail is ready once the progress bar is gone.
     */
    private fun abrirArticulo(m: MenuGeneral, categoria: Int, articulo: Int): DialogoDetalleArticulo {
        fila(fila(m.findViewById(R.id.rv_menu), categoria).findViewById(R.id.rv_articulos), articulo).performClick()
        val d = abrirSiguiente<DialogoDetalleArticulo>()
        esperar { d.findViewById<ProgressBar>(R.id.barra_progreso).visibility == View.GONE }
        return d
    }

    /**
     * Reads only the first option group. Each child is one option: a CheckBox in one kind of
     * group, a counter row with txt_cantidad in another.
     */
    private fun opciones(d: DialogoDetalleArticulo) =
        d.findViewById<LinearLayout>(R.id.ll_grupos_opciones).getChildAt(0).findViewById<LinearLayout>(R.id.ll_opciones).children.toList()

    /**
     * Adds the article to the current account directly on the server and bypasses the menu UI, so
     * no detail screen opens.
     */
    private fun agregar(m: MenuGeneral, idArt: Int) {
        zirel!!.Solicitar("ventas.cuenta.agregarartmenu", MenuGeneral.AddArt(m.id_c_actual, idArt, 1.0, 0.0))
        m.actualizar_info_ticket()
    }

    @Test
    fun menuMuestraCategoriasYArticulosTomaLaCuentaBorraLoAnteriorYVuelveAlProtector() {
        val m = hastaMenu()
        val tabs = m.findViewById<TabLayout>(R.id.tablay_categorias)
        assertEquals(listOf("Hamburguesas", "Tacos", "Bebidas"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val categoria = fila(m.findViewById(R.id.rv_menu), 0)
        assertEquals("Hamburguesas", categoria.findViewById<TextView>(R.id.txt_titulo).text)
        val arts = categoria.findViewById<RecyclerView>(R.id.rv_articulos)
        val (sencilla, doble) = fila(arts, 0) to fila(arts, 1)
        assertEquals("Hamburguesa sencilla", sencilla.findViewById<TextView>(R.id.txt_nom_art).text)
        // Only "65" is looked for, because the price text carries formatting around it.
        assertTrue(sencilla.findViewById<TextView>(R.id.txt_pu).text.contains("65"))
        fun pixel(v: View) = (v.findViewById<ImageView>(R.id.img_art).drawable as BitmapDrawable).bitmap.getPixel(1, 1)
        // The two tiles must not show the same pixel, which tells the downloaded photo from the
        // placeholder.
        assertNotEquals("la foto descargada, no el marcador", pixel(doble), pixel(sencilla))
        assertEquals("$ 0", m.findViewById<TextView>(R.id.txt_monto).text)
        val menu = m.findViewById<RecyclerView>(R.id.rv_menu)
        // Selecting the third tab scrolls rv_menu to that category; idleFor advances the paused
        // looper clock by 2 s, so the smooth scroll can run.
        tabs.getTabAt(2)!!.select()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(menu.computeVerticalScrollOffset() > 0)

        // A line left in the account (article 301, $25) makes a new MenuGeneral reuse the open
        // account and ask whether to delete its contents, instead of opening another account.
        agregar(m, 301)
        val otra = Robolectric.buildActivity(MenuGeneral::class.java).setup().get()
        fun pregunta() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text
        esperar { pregunta() == otra.getString(R.string.ya_existen_borrar_articulos) }
        assertEquals(m.id_c_actual, otra.id_c_actual)
        assertEquals("$ 25", otra.findViewById<TextView>(R.id.txt_monto).text)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Confirming deletes every line, so c_art is empty and the total reads "$ 0".
        esperar { otra.info_ticket_actual!!.c_art.isEmpty() && otra.findViewById<TextView>(R.id.txt_monto).text == "$ 0" }

        // Forcing tiempo_inactividad to 300 makes the menu start the screensaver and finish.
        otra.tiempo_inactividad.set(300)
        assertEquals(ProtectorActivity::class.java.name, siguiente().component!!.className)
        esperar { otra.isFinishing }
    }

    @Test
    fun articuloGuardaOpcionYNotaCancelarLoBorraYElRechazoSeMuestra() {
        val m = hastaMenu()
        val d = abrirArticulo(m, 0, 0)
        // Both options come from the first group. Picking one enables Aceptar, and accepting
        // stores the note and makes that option the line's only sub-line.
        val casillas = opciones(d).map { it as CheckBox }
        assertEquals(listOf("Término medio", "Bien cocida"), casillas.map { it.text.toString() })
        casillas[0].performClick()
        esperar { d.findViewById<Button>(R.id.btn_aceptar).isEnabled }
        d.findViewById<TextInputLayout>(R.id.input_notas).editText!!.setText("sin cebolla")
        d.findViewById<Button>(R.id.btn_aceptar).performClick()
        esperar { m.info_ticket_actual!!.c_art.singleOrNull()?.nota_ca == "sin cebolla" }
        assertEquals("Término medio", m.info_ticket_actual!!.c_art[0].subart.single().nom)

        // Opening the double adds its line at once, giving 2 lines. The cancel image gets a real
        // touch and must remove that line again.
        val doble = abrirArticulo(m, 0, 1)
        assertEquals(2, m.info_ticket_actual!!.c_art.size)
        tocar(doble.findViewById<ImageView>(R.id.btn_cancelar_imag))
        assertTrue(doble.isFinishing)
        esperar { m.info_ticket_actual!!.c_art.size == 1 }

        m.id_c_actual = "999"
        val rechazado = abrirArticulo(m, 0, 1)
        assertEquals(View.VISIBLE, rechazado.findViewById<LinearLayout>(R.id.ll_error).visibility)
        assertEquals("Cuenta no encontrada: 999", rechazado.findViewById<TextView>(R.id.txt_error).text)
    }

    @Test
    fun casillaDeMaximoUnoBloqueaLasDemasHastaDesmarcarla() {
        // The group allows one choice. Picking one disables the other and enables Aceptar;
        // unpicking it re-enables both and disables Aceptar, since the group then has no choice.
        val d = abrirArticulo(hastaMenu(), 0, 0)
        val (medio, cocida) = opciones(d).map { it as CheckBox }
        val aceptar = d.findViewById<Button>(R.id.btn_aceptar)
        assertFalse(aceptar.isEnabled)
        medio.performClick()
        esperar { aceptar.isEnabled && medio.isEnabled }
        assertFalse(cocida.isEnabled)
        medio.performClick()
        esperar { !aceptar.isEnabled && cocida.isEnabled }
        assertTrue(medio.isEnabled)
    }

    @Test
    fun contadoresPidenElMinimoYSeDetienenEnElMaximo() {
        val d = abrirArticulo(hastaMenu(), 1, 0)
        val (pastor, bistec) = opciones(d)
        val aceptar = d.findViewById<Button>(R.id.btn_aceptar)
        fun cant(v: View) = v.findViewById<TextView>(R.id.txt_cantidad).text.toString()
        fun mas(v: View) = v.findViewById<ImageButton>(R.id.btn_mas)
        fun menos(v: View) = v.findViewById<ImageButton>(R.id.btn_menos)
        // Taps through the window, then waits for the counter to show queda before the next step.
        fun pulsar(b: ImageButton, v: View, queda: String) {
            tocar(b)
            esperar { cant(v) == queda }
        }
        // Minus starts disabled at zero.
        assertFalse(menos(pastor).isEnabled)
        pulsar(mas(pastor), pastor, "1")
        pulsar(mas(pastor), pastor, "2")
        // With pastor at 2 and bistec at 0, Aceptar stays off; the first bistec turns it on.
        assertFalse(aceptar.isEnabled)
        pulsar(mas(bistec), bistec, "1")
        esperar { aceptar.isEnabled }
        assertTrue(menos(pastor).isEnabled)
        assertTrue(menos(bistec).isEnabled)
        pulsar(mas(bistec), bistec, "2")
        pulsar(mas(bistec), bistec, "3")
        // At 2 + 3 = 5 units, both plus buttons go off; one minus on pastor turns them back on.
        assertFalse(mas(pastor).isEnabled || mas(bistec).isEnabled)
        pulsar(menos(pastor), pastor, "1")
        assertTrue(mas(pastor).isEnabled && mas(bistec).isEnabled)
        // Worked total: base 40 + 1 pastor × 12 + 3 bistec × 14.5 = 95.5, since each option's
        // amount is multiplied by its count.
        assertEquals(40.0 + 12.0 + 3 * 14.5, MenuGeneral.general.info_ticket_actual!!.tot_c, 0.001)
    }

    @Test
    fun ordenCambiaCantidadesBorraYPagaConElNombreDeLaCuenta() {
        val m = hastaMenu()
        // Article 102 at $89 plus article 301 at $25 gives $ 114.
        agregar(m, 102)
        agregar(m, 301)
        m.findViewById<Button>(R.id.btn_ver_orden).performClick()
        val d = abrirSiguiente<DialogoDetalleCuenta>()
        val rv = d.findViewById<RecyclerView>(R.id.rv_ticket)
        fun total() = d.findViewById<TextView>(R.id.txt_total).text.toString()
        assertEquals("$ 114", total())
        // Plus on row 0 raises article 102 to 2: 2 × 89 + 25 = 203. Minus brings the total back to
        // 114.
        tocar(fila(rv, 0).findViewById<ImageButton>(R.id.btn_mas))
        esperar { total() == "$ 203" }
        tocar(fila(rv, 0).findViewById<ImageButton>(R.id.btn_menos))
        esperar { total() == "$ 114" }
        // Deleting row 1 (article 301) leaves 114 − 25 = 89 and a single row.
        tocar(fila(rv, 1).findViewById<ImageButton>(R.id.btn_borrar))
        esperar { total() == "$ 89" && rv.adapter!!.itemCount == 1 }

        val pagos = d.findViewById<LinearLayout>(R.id.ll_tipospagos)
        // The payment types arrive from the server after the screen opens, hence the wait for both
        // buttons.
        esperar { pagos.childCount == 2 }
        assertEquals(listOf("Efectivo", "Tarjeta"), pagos.children.map { (it as Button).text.toString() }.toList())
        pagos.getChildAt(0).performClick()
        val t = abrirSiguiente<DialogoTerminar>()
        assertEquals("Orden 1", t.findViewById<TextView>(R.id.txt_nom_c).text)
        assertTrue(m.isFinishing && d.isFinishing)
        assertEquals("[]", zirel!!.Solicitar("ventas.cuentasabiertas_term", null).c)
        t.findViewById<Button>(R.id.btn_terminar).performClick()
        assertTrue(t.isFinishing)
    }

    @Test
    fun masEnLaOrdenPideLaCantidadMostradaMasUnoNoLaDelServidor() {
        val m = hastaMenu()
        agregar(m, 102)
        m.findViewById<Button>(R.id.btn_ver_orden).performClick()
        val d = abrirSiguiente<DialogoDetalleCuenta>()
        val fila = fila(d.findViewById(R.id.rv_ticket), 0)
        // Sets the quantity to 5 on the server behind the screen's back, while the row still shows
        // 1. id_ca holds the grouped line ids joined by commas, hence the split.
        zirel!!.Solicitar("ventas.cuenta.cambiarcantidadgrupalpartidas",
            mapOf("id_c" to m.id_c_actual, "id_ca_ar" to m.info_ticket_actual!!.c_art[0].id_ca.split(','), "nueva_cant" to 5.0))
        // Plus must ask for the shown 1 + 1 = 2, not 5 + 1 = 6, so the line ends at 2.
        fila.findViewById<ImageButton>(R.id.btn_mas).performClick()
        esperar { fila.findViewById<TextView>(R.id.txt_cantidad).text == "2" }
        assertEquals(2.0, m.info_ticket_actual!!.c_art[0].cant, 0.0)
    }
}
