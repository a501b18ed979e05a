/*
 * Shows the menu item passed in the intent and, on opening, asks the server to add one unit of it
 * to the current account. The reply (Opciones) identifies the new line and its option groups,
 * which are drawn as checkboxes for single-choice groups or plus/minus counters otherwise. Each
 * option change adds or deletes a sub-line on the server, refreshes the ticket through
 * MenuGeneral.general and rechecks group minimums to enable Accept. Cancel deletes the added line
 * and Accept saves a typed note on it; both close the dialog before their request runs.
 */
package com.syredor.eosautsrv

import android.os.Bundle
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import androidx.lifecycle.lifecycleScope
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.google.android.material.textfield.TextInputLayout
import com.syredor.eosautsrv.MainActivity.Companion.main
import com.syredor.eosautsrv.MainActivity.Companion.zirel
import com.syredor.eosautsrv.MenuGeneral.AddArt
import com.syredor.eosautsrv.MenuGeneral.BtnMenu
import com.syredor.eosautsrv.MenuGeneral.Companion.general
import com.syredor.eosautsrv.MenuGeneral.Opciones
import com.syredor.eosautsrv.__nucleo.MensajeAlerta
import java.text.DecimalFormat
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

const val ARG_BTNMENU = ""

class DialogoDetalleArticulo:  AppCompatActivity() {
    /**
     * The item being ordered, read from the intent in onCreate before anything else uses it.
     */
    private lateinit var btn_menu: BtnMenu
    /**
     * Server reply to adding the item; it stays null until that call succeeds. While it is null,
     * Cancel and Accept skip their server calls and validarAceptable does nothing.
     */
    var opciones:Opciones?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dialogo_detalle_articulo)
        setFinishOnTouchOutside(false)
        // A missing extra or one of another type makes this cast throw, and the activity fails to
        // open.
        btn_menu= intent.getSerializableExtra("ARG_BTNMENU") as BtnMenu
        general.cargar_imagen_articulo(findViewById(R.id.img_art), btn_menu.id_art)
        findViewById<TextView>(R.id.txt_nom_art).text=btn_menu.nom
        if (btn_menu.descr.isBlank()){
            findViewById<TextView>(R.id.txt_detalle_art).visibility= GONE
        }
        else {
            findViewById<TextView>(R.id.txt_detalle_art).text=btn_menu.descr
        }
        // The error panel, success panel, Accept button and close image start hidden; the add
        // request below reveals whichever apply.
        findViewById<LinearLayout>(R.id.ll_error).visibility= GONE
        findViewById<LinearLayout>(R.id.ll_correcto).visibility=GONE
        // Stays disabled until validarAceptable finds every group minimum met.
        findViewById<Button>(R.id.btn_aceptar).isEnabled=false
        findViewById<ImageView>(R.id.btn_cancelar_imag).visibility=GONE

        // Deletes the line the add request created by sending its id as the only entry of arts.
        // finish runs first, so the dialog is already closing when the request goes out, and
        // errors still reach main.Err.
        findViewById<Button>(R.id.btn_cancelar).setOnClickListener {
            finish()
            // Without a successful add there is nothing to delete.
            if (opciones==null)return@setOnClickListener
            lifecycleScope.launch(IO) {
                try {
                    var map= mapOf<String, Any>(
                        "id_c" to general.id_c_actual,
                        "id_ca_padre" to "",
                        "arts" to listOf(opciones!!.id_ca_padre),
                    )
                    var resp=  zirel!!.Solicitar("ventas.cuenta.borrarpartidas", map)
                    if (!resp.ok){
                        throw MensajeAlerta(resp.c)
                    }
                    // The reply must parse as a JSON string; if it does not, the parse throws and
                    // the error path runs instead of the ticket refresh.
                    jacksonObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readValue<String>(resp.c)
                    general.actualizar_info_ticket()
                }
                catch (ex: Exception){
                    launch(Main) {
                        main.Err(ex)
                    }
                }
            }
        }
        // The back button and the close image both reuse the Cancel handler, so leaving without
        // accepting always removes the added line.
        findViewById<Button>(R.id.btn_regresar).setOnClickListener {findViewById<Button>(R.id.btn_cancelar).callOnClick()}
        findViewById<ImageView>(R.id.btn_cancelar_imag).setOnClickListener {findViewById<Button>(R.id.btn_cancelar).callOnClick()}
        // Accept keeps the added item and only writes the note typed in input_notas onto it. A
        // blank note skips the request entirely.
        findViewById<Button>(R.id.btn_aceptar).setOnClickListener {
            finish()
            if (opciones==null)return@setOnClickListener
            lifecycleScope.launch(IO) {
                try {
                    var txt_nota= findViewById<TextInputLayout>(R.id.input_notas).editText
                    var nota=txt_nota?.text.toString()
                    if (nota.isBlank())return@launch


                    var map=mapOf<String, Any>(
                        "id_c" to general.id_c_actual,
                        "id_ca" to opciones!!.id_ca_padre,
                        "nota" to nota)
                    var respuesta= zirel!!.Solicitar("ventas.cuenta.cambiarnotausupartida", map)
                    if (!respuesta.ok)throw MensajeAlerta(respuesta.c)
                    jacksonObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readValue<String>(respuesta.c)
                    general.actualizar_info_ticket()
                }
                catch (ex: Exception){
                    launch(Main) {
                        main.Err(ex)
                    }
                }
            }
        }

        // Runs once on opening. It adds one unit at the item's list price, then builds the option
        // UI on the main thread. Afterwards it hides the progress bar whether or not the add
        // worked.
        lifecycleScope.launch(IO) {
            try {
                // AddArt carries the current account id, the item id, quantity 1.0 and the item's
                // unit price.
                var respuesta=zirel!!.Solicitar("ventas.cuenta.agregarartmenu", AddArt(general.id_c_actual, btn_menu.id_art, 1.0, btn_menu.pu))
                if (!respuesta.ok)throw MensajeAlerta(respuesta.c)
                // Unknown JSON fields are ignored, so extra fields in the server reply do not
                // break parsing.
                opciones= jacksonObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readValue(respuesta.c)
                general.actualizar_info_ticket()
                launch(Main) {
                    // Each group gets one inflated block, titled with its title followed by its
                    // conditions in parentheses.
                    for (grupo in opciones!!.gruposopciones){
                        var item_grupo= layoutInflater.inflate(R.layout.item_grupo_opciones, null)
                        item_grupo.findViewById<TextView>(R.id.txt_titulo).text=  grupo.titulo  + " (" + grupo.condiciones + ")"
                        var ll_opciones= item_grupo.findViewById<LinearLayout>(R.id.ll_opciones)
                        for (art in grupo.articulos){
                            // Options with a price show it in the label; for example monto 12.5
                            // appends "  (+$12.5)".
                            var nom= if (art.monto==0.0) art.nom else art.nom +  DecimalFormat("  (+$#,##0.##)").format(art.monto)
                            // Ids of the sub-lines this one option has added, newest last. Its
                            // size is the count shown in a counter row, and fn_rest removes its
                            // last id.
                            var pila=ArrayList<String>()
                            // Adds one of this option under the parent line and runs inside the
                            // callers' IO coroutines. The returned Opciones carries the new
                            // sub-line id, which is recorded in the group's partidas_rela (counted
                            // against min and max) and in this option's pila. A failed request
                            // throws before either list changes.
                            val fn_agr= ({
                                var map=mapOf<String, Any>(
                                    "id_c" to opciones!!.id_c,
                                    "id_ca_padre" to opciones!!.id_ca_padre,
                                    "id_plano" to opciones!!.id_plano,
                                    "nivel" to opciones!!.nivel,
                                    "id_art" to art.id_art,
                                    "cant" to art.cant,
                                    "monto" to art.monto,
                                    "es_artmaestro" to art.es_artmaestro
                                )
                                var respuesta= zirel!!.Solicitar("ventas.cuenta.agregarsubart", map)
                                if (!respuesta.ok)throw MensajeAlerta(respuesta.c)
                                var modalidad: Opciones= jacksonObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readValue(respuesta.c)
                                grupo.partidas_rela.add(modalidad.id_ca_padre)
                                pila.add(modalidad.id_ca_padre)
                                general.actualizar_info_ticket()
                                // Rechecked after every change so that Accept follows the group
                                // counts.
                                validarAceptable()
                                modalidad
                            })
                            // Removes this option's newest sub-line. Callers reach it only with a
                            // non-empty pila: a checkbox uncheck follows a successful check, and
                            // the minus button is disabled at zero.
                            val fn_rest=({
                                var id_ca_padre= pila.last()
                                var map = mapOf<String, Any>(
                                    "id_c" to opciones!!.id_c,
                                    "id_ca_padre" to opciones!!.id_ca_padre,
                                    "arts" to listOf(id_ca_padre),
                                )
                                var respuesta= zirel!!.Solicitar("ventas.cuenta.borrarpartidas", map)
                                if (!respuesta.ok)throw MensajeAlerta(respuesta.c)
                                jacksonObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readValue<String>(respuesta.c)
                                // Both lists drop the id only after the server confirms the
                                // deletion.
                                grupo.partidas_rela.remove(id_ca_padre)
                                pila.remove(id_ca_padre)
                                general.actualizar_info_ticket()
                                validarAceptable()
                                null
                            })

                            // Groups with max 1 get checkboxes; any other max, including 0, gets
                            // counters.
                            if (grupo.max==1) {
                                var cb_art= CheckBox(this@DialogoDetalleArticulo)
                                cb_art.text = nom
                                cb_art.setOnClickListener {
                                    // Every checkbox in the group is locked while the request is
                                    // in flight, so clicks cannot overlap.
                                    for (child in ll_opciones.children){
                                        if (child is  CheckBox)child.isEnabled=false
                                    }
                                    // Read before the coroutine starts. The click has already
                                    // flipped the box, so this is the state the user asked for.
                                    var marcar=cb_art.isChecked
                                    lifecycleScope.launch(IO) {
                                        try{
                                            if (marcar) {
                                                fn_agr()
                                            } else {
                                                fn_rest()
                                            }
                                        }catch (ex: Exception){
                                            launch(Main) {
                                                // On failure the box is flipped back. Server alerts
                                                // are not shown here; other errors go to main.Err.
                                                cb_art.isChecked=!marcar
                                                if (ex !is MensajeAlerta)main.Err(ex)
                                            }
                                        }
                                        // Runs after success or failure. Once the group holds max
                                        // lines, only checked boxes stay enabled so they can still
                                        // be unchecked; below max, all boxes are enabled. For
                                        // example, with max 1 and one option chosen, only that box
                                        // stays enabled.
                                        launch(Main) {
                                            for (child in ll_opciones.children){
                                                if (child is  CheckBox)child.isEnabled=if (grupo.partidas_rela.size>=grupo.max)child.isChecked else true
                                            }
                                        }
                                    }
                                }

                                ll_opciones.addView(cb_art)
                            }
                            else {
                                var item = layoutInflater.inflate(R.layout.item_opcion_contador, null)
                                var btn_menos= item.findViewById<ImageButton>(R.id.btn_menos)
                                var txt_cant= item.findViewById<TextView>(R.id.txt_cantidad)
                                var btn_mas= item.findViewById<ImageButton>(R.id.btn_mas)

                                // The count starts at zero, with minus disabled and dimmed.
                                btn_menos.isEnabled=false
                                btn_menos.alpha=.3f
                                txt_cant.text="0"
                                item.findViewById<TextView>(R.id.txt_nom_art).text=nom

                                // Locks every plus and minus button in the group, runs the add or
                                // remove, then on the main thread shows this option's count and
                                // re-enables buttons group-wide. Every child of ll_opciones here
                                // is a counter row, because a group uses only one kind of control.
                                val camb_cant=({ sumar:Boolean ->
                                    for (child in ll_opciones.children){
                                        child.findViewById<ImageButton>(R.id.btn_menos).isEnabled=false
                                        child.findViewById<ImageButton>(R.id.btn_mas).isEnabled=false
                                    }
                                    lifecycleScope.launch(IO) {
                                        try{
                                            if (sumar) {
                                                fn_agr()
                                            } else {
                                                fn_rest()
                                            }
                                        }catch (ex: Exception){
                                            launch(Main) {
                                                if (ex !is MensajeAlerta)main.Err(ex)
                                            }
                                        }
                                        launch(Main) {
                                            txt_cant.text= pila.size.toString()
                                            // The count is stored as the minus button's tag so the
                                            // loop below can judge every row, not just this one.
                                            btn_menos.setTag(pila.size)
                                            // A max of 0 means no upper limit. Otherwise plus
                                            // stays enabled while the group holds fewer lines than
                                            // max; for example, max 3 with 3 lines chosen across
                                            // options disables every plus.
                                            var habilitar=if (grupo.max==0)true else grupo.partidas_rela.size<grupo.max


                                            for (child in ll_opciones.children){
                                                var btn=child.findViewById<ImageButton>(R.id.btn_menos)
                                                // Minus is enabled only for rows with a positive
                                                // stored count; rows never used have no tag and stay
                                                // disabled.
                                                btn.isEnabled=if (btn.getTag()==null || btn.getTag() as Int <=0)  false else  true
                                                btn.alpha= if (btn.isEnabled)1f else .2f
                                                btn=child.findViewById<ImageButton>(R.id.btn_mas)
                                                btn.isEnabled=habilitar
                                                btn.alpha= if (btn.isEnabled)1f else .2f
                                            }
                                        }
                                    }
                                })
                                btn_menos.setOnClickListener {camb_cant(false)}
                                btn_mas.setOnClickListener {camb_cant(true)}
                                ll_opciones.addView(item)
                            }
                        }
                        findViewById<LinearLayout>(R.id.ll_grupos_opciones).addView(item_grupo)
                    }
                    findViewById<LinearLayout>(R.id.ll_correcto).visibility=VISIBLE
                    findViewById<ImageView>(R.id.btn_cancelar_imag).visibility=VISIBLE
                }
                // Called on the IO coroutine right after the UI build is posted; validarAceptable
                // posts its own button update to the main thread.
                validarAceptable()
            }catch (ex:Exception){
                launch(Main) {
                    // A server alert is shown in the dialog's own error panel, together with the
                    // close image so the user can leave. Other errors go to main.Err.
                    if (ex is MensajeAlerta) {
                        findViewById<TextView>(R.id.txt_error).text=ex.message
                        findViewById<LinearLayout>(R.id.ll_error).visibility=VISIBLE
                        findViewById<ImageView>(R.id.btn_cancelar_imag).visibility=VISIBLE
                    }
                    else main.Err(ex)
                }
            }
            launch(Main){
                findViewById<ProgressBar>(R.id.barra_progreso).visibility= GONE
            }
        }
    }

    /**
     * Enables Accept only if every group has at least its min lines chosen, stopping at the first
     * group below min. With no groups, Accept is enabled.
     */
    fun validarAceptable(){
        if (opciones==null)return
        var todoOk=true
        for (grupo in opciones!!.gruposopciones){
            todoOk= grupo.partidas_rela.size>=grupo.min
            if (!todoOk)break
        }
        // Posts to the main thread because callers run on IO coroutines.
        GlobalScope.launch(Main) {
            findViewById<Button>(R.id.btn_aceptar).isEnabled=todoOk
            findViewById<Button>(R.id.btn_aceptar).alpha=if (todoOk)1f else .5f
        }

    }

    override fun onUserInteraction() {
        // Any touch in this dialog resets MenuGeneral's inactivity counter.
        general.tiempo_inactividad.set(0)
    }
}
