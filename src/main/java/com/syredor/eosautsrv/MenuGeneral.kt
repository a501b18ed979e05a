/*
 * Shows the sales menu. On start it fetches the menu tree through MainActivity.zirel, makes sure
 * this device has an open account, loads that account's grouped ticket, and then fills a category
 * tab strip and a RecyclerView from the menu. Requests and JSON decoding run on Dispatchers.IO
 * inside lifecycleScope, and view changes are posted back to the main thread. validar_cuenta must
 * set id_c_actual before actualizar_info_ticket reads it, which is why validar_o_crear_sesion
 * calls them in that order. A one-second timer counts idle seconds, any user interaction resets
 * the count, and after 300 seconds the activity opens ProtectorActivity.
 */
package com.syredor.eosautsrv

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.tabs.TabLayout
import com.syredor.eosautsrv.__nucleo.MensajeAlerta
import com.syredor.eosautsrv.controles.Procesando
import java.io.File
import java.io.Serializable
import java.text.DecimalFormat
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MenuGeneral : AppCompatActivity() {

  companion object {
    /**
     * Assigned in init, so it refers to the most recently constructed instance; the idle timer
     * compares itself against it to notice when a newer MenuGeneral exists.
     */
    lateinit var general: MenuGeneral
  }

  init {
    general = this
  }

  lateinit var id_c_actual: String //Cuenta por el usuario con dispositivo actual
  var procesando: Procesando? = null
  var info_ticket_actual: InfoTicket? = null
  var ventas_menu: List<BtnMenu>? = null
  /**
   * Atomic because the Timer thread increments it while onUserInteraction resets it on the main
   * thread.
   */
  val tiempo_inactividad = AtomicInteger()
  private var timer: Timer = Timer()

  /**
   * One node of the menu tree decoded from ventas.menu.obtener; top-level nodes become category
   * tabs and sub holds nested entries. It is Serializable so ver_articulo can pass it as an intent
   * extra.
   */
  data class BtnMenu(val nom: String, val descr: String, val color_btn: String, val color_txt: String, val sub: List<BtnMenu>, val id_art: Int, val cant: Double, val pu: Double): Serializable
  /**
   * Rendering an instance as text shows only nom_c.
   */
  data class CuentaInfo(val id_c: String, val nom_c: String, val fecha_a_c: String, val tot_c: Double): Serializable {
    override fun toString(): String {
      return nom_c
    }
  }
  /**
   * Request body for ventas.cuenta.nueva; the defaults let validar_cuenta set only num_cli.
   */
  data class InfNuevaCuenta(
    val ms: Int = 0,
    val nom_ms: String = "",
    val num_cli: Int = 0,
    val srvdom: Byte = 0,
    val prc: Int = 0,
  )

  class AddArt(var id_c: String, var id_art: Int, var cant: Double, var pu: Double)

  class Opciones(val id_c: String, val id_ca_padre: String, val id_plano: String, val nivel: Int, val gruposopciones: List<OpcionesArts>, val gruposnotas: List<OpcionesNotas>): Serializable
  class OpcionesArts(val grupo: String, val titulo: String, val min: Int, val max: Int, val condiciones: String, val articulos: MutableList<OpArt>): Serializable {
    @Suppress("PropertyName")
    val partidas_rela: MutableList<String> = mutableListOf()
  }
  class OpcionesNotas(val grupo: String, val titulo: String, val min: Int, val max: Int, val condiciones: String, val notas: MutableList<String>): Serializable {
    @Suppress("PropertyName")
    val usados: MutableList<String> = mutableListOf()
  }
  class OpArt(val nom: String, val id_art: Int, val cant: Double, val monto: Double, val es_artmaestro: Byte): Serializable

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_menu_general)

    procesando = Procesando(this, getString(R.string.cargando))

    val smoothScroller = object : LinearSmoothScroller(this) {
      override fun getVerticalSnapPreference(): Int {
        return SNAP_TO_START
      }
    }

    findViewById<TabLayout>(R.id.tablay_categorias).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
      override fun onTabSelected(tab: TabLayout.Tab?) {
        if (findViewById<RecyclerView>(R.id.rv_menu) != null && tab != null) {
          // The tab position is used as the adapter position. This holds because the tabs and
          // AdaptadorCategorias are both built from ventas_menu in the same order, and
          // SNAP_TO_START brings that section to the top of the list.
          smoothScroller.targetPosition = tab.position
          findViewById<RecyclerView>(R.id.rv_menu).getLayoutManager()?.startSmoothScroll(smoothScroller)
        }
      }
      override fun onTabUnselected(tab: TabLayout.Tab?) { }
      override fun onTabReselected(tab: TabLayout.Tab?) { }
    })

    //Cada segundo
    //Si existe un toque en pantalla reiniciar tiempo inactividad
    timer.scheduleAtFixedRate(object : TimerTask() {
      override fun run() {
        // Once another MenuGeneral has replaced the companion reference, this timer cancels itself
        // so the old instance stops counting.
        if (general != this@MenuGeneral) {
          timer.cancel()
          return
        }
        // The timer ticks every 1000 ms after a reset to 0, so the 301st tick with no interaction
        // gives 301 > 300, about five minutes.
        if (tiempo_inactividad.incrementAndGet() > 300) { //5 Minutos
          this@MenuGeneral.runOnUiThread {
            // NEW_TASK with CLEAR_TASK clears the current task, and finish also cancels the timer
            // through the override below.
            this@MenuGeneral.startActivity(Intent(this@MenuGeneral, ProtectorActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            this@MenuGeneral.finish()
          }
        }
      }
    }, 0, 1000)

    findViewById<Button>(R.id.btn_ver_orden).setOnClickListener {
      startActivity(Intent(this, DialogoDetalleCuenta::class.java))
    }

    iniciar()
  }

  /**
   * The framework calls this for touch, key and trackball events, which restarts the idle count.
   */
  override fun onUserInteraction() {
    tiempo_inactividad.set(0)
  }

  override fun finish() {
    //Cancelar adicionalmente el temporizador
    timer.cancel()
    super.finish()
  }

  private fun iniciar() {
    // The final terminar is launched after the try/catch, so the loading indicator is dismissed
    // whether loading succeeds or fails.
    lifecycleScope.launch(Dispatchers.IO) {
      launch(Dispatchers.Main) {
        Log.d("Syredor", "Cargando...")
        procesando?.iniciar()
      }
      try {
        var respuesta = MainActivity.zirel!!.Solicitar("ventas.menu.obtener", true)
        // A reply with ok false carries its message in c; it is thrown as MensajeAlerta and shown
        // by the Toast in the catch below.
        if (!respuesta.ok)
          throw MensajeAlerta(respuesta.c)
        // Unknown JSON properties are ignored so extra fields do not fail decoding; the
        // TypeReference keeps the List element type.
        val jsonMapper = jacksonObjectMapper()
          .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        ventas_menu = jsonMapper.readValue<List<BtnMenu>>(respuesta.c, object : TypeReference<List<BtnMenu>>() {})

        // Runs before the UI step so that info_ticket_actual is already known when deciding
        // whether to offer clearing the account.
        validar_o_crear_sesion()

        launch(Dispatchers.Main) {
          //Crear categorias
          for (btn in this@MenuGeneral.ventas_menu!!)
            findViewById<TabLayout>(R.id.tablay_categorias).addTab(findViewById<TabLayout>(R.id.tablay_categorias).newTab().setText(btn.nom))

          //Aplicar adaptador
          findViewById<RecyclerView>(R.id.rv_menu).setAdapter(AdaptadorCategorias(this@MenuGeneral.ventas_menu!!))

          //Verificar si la cuenta no esta vacia preguntar si desea borrar los articulos restantes
          if (this@MenuGeneral.info_ticket_actual != null && this@MenuGeneral.info_ticket_actual!!.c_art.isNotEmpty())
            // Only offered when the ticket already has article lines; choosing no leaves them
            // untouched.
            MaterialAlertDialogBuilder(this@MenuGeneral)
              .setMessage(getString(R.string.ya_existen_borrar_articulos))
              .setNegativeButton(getString(R.string.no), null)
              .setPositiveButton(getString(R.string.si)) { _, _ ->
                this@MenuGeneral.procesando?.iniciar()
                this@MenuGeneral.lifecycleScope.launch(Dispatchers.IO) {
                  try {
                    //Solicitar borrar las partidas digitadas por este articulo
                    if (general.info_ticket_actual != null) {
                      // Sends one request per ticket line, and the first failed reply throws,
                      // leaving the later lines in place.
                      for (art in general.info_ticket_actual!!.c_art) {
                        // id_ca is split on commas into the arts array, for example "12,13"
                        // becomes ["12","13"], and id_ca_padre is sent empty.
                        val datos = mapOf(
                          "id_c" to general.id_c_actual,
                          "id_ca_padre" to "",
                          "arts" to art.id_ca.split(',')
                        )
                        val respuesta_borrado = MainActivity.zirel!!.Solicitar("ventas.cuenta.borrarpartidas", datos)
                        if (!respuesta_borrado.ok)
                          throw MensajeAlerta(respuesta_borrado.c)

                        //Todo bien, borrado satisfactoriamente
                        // The value is discarded; a reply that does not parse as a string throws
                        // and stops the remaining deletions.
                        jsonMapper.readValue<String>(respuesta_borrado.c, object : TypeReference<String>() {})
                      }
                    }

                    // Reloads the account and the ticket so info_ticket_actual and the displayed
                    // total reflect the deletions.
                    general.validar_o_crear_sesion()

                  } catch (e: Exception) {
                    launch(Dispatchers.Main) { MainActivity.main.Err(e) }
                  }
                  // Launched after the try/catch so the indicator started in the dialog handler is
                  // ended on success or failure.
                  launch(Dispatchers.Main) {
                    this@MenuGeneral.procesando?.terminar()
                  }
                }
              }
              .show()
         }
      } catch (e: Exception) {
        // Any exception from the requests or decoding above is shown as a Toast with its message.
        launch(Dispatchers.Main) {
          Toast.makeText(this@MenuGeneral, e.message, Toast.LENGTH_LONG).show()
        }
      }
      launch(Dispatchers.Main) {
        procesando?.terminar()
      }
    }
  }

  /**
   * Throws MensajeAlerta on a failed reply, so callers run it inside a try.
   */
  fun validar_cuenta() {
    //Cuenta por el usuario con dispositivo actual
    var respuesta = MainActivity.zirel!!.Solicitar("ventas.cuentasabiertas_term", null)
    if (!respuesta.ok)
      throw MensajeAlerta(respuesta.c)

    val jsonMapper = jacksonObjectMapper()
      .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
    var cuentas = jsonMapper.readValue<List<CuentaInfo>>(respuesta.c, object : TypeReference<List<CuentaInfo>>() {})
    // When the list has accounts, the first one is used. When it is empty, an account is created
    // with num_cli 1 and its id is read from the reply, decoded as a JSON string.
    if (cuentas.isEmpty()) { //Si no existe para este dispositivo crearla
      //Todo: Preguntar cuantos comensales en el brazelete
      val inf_nueva_cta = InfNuevaCuenta(num_cli = 1)
      respuesta = MainActivity.zirel!!.Solicitar("ventas.cuenta.nueva", inf_nueva_cta)
      if (!respuesta.ok)
        throw MensajeAlerta(respuesta.c)
      id_c_actual = jsonMapper.readValue<String>(respuesta.c, object : TypeReference<String>() {})
    }
    else
      id_c_actual = cuentas[0].id_c
  }

  /**
   * Looks for the art/<id_art>.jpg file under MainActivity.dir_pic, so id_art 42 reads art/42.jpg.
   * If that file is missing, it shows the ic_picture drawable with FIT_CENTER instead.
   */
  fun cargar_imagen_articulo(img_art: ImageView, id_art: Int) {
    val fotografia = File(MainActivity.dir_pic, "art/$id_art.jpg")
    if (fotografia.exists()) {
      img_art.setImageURI(Uri.fromFile(fotografia))
      img_art.scaleType = ImageView.ScaleType.CENTER_INSIDE
    }
    else {
      img_art.setImageResource(R.drawable.ic_picture)
      img_art.scaleType = ImageView.ScaleType.FIT_CENTER
    }
  }

  /**
   * A null node is ignored; otherwise the whole node is passed as a Serializable extra under
   * ARG_BTNMENU.
   */
  fun ver_articulo(btn_menu: BtnMenu?) {
    if (btn_menu != null)
      startActivity(Intent(this, DialogoDetalleArticulo::class.java).putExtra("ARG_BTNMENU", btn_menu))
  }

  /**
   * Both steps throw on a failed reply, and each caller in this activity invokes it inside a try.
   */
  fun validar_o_crear_sesion() {
    //TODO:Limpiar cuentas en estatus de guardado que tengan mas de 1 día sin tocarse

    //Verificar o crear cuenta
    validar_cuenta()

    //Verificar estado actual de la cuenta
    actualizar_info_ticket()
  }

  fun actualizar_info_ticket() {
    // Sends id_c_actual as the payload and replaces info_ticket_actual with the decoded reply.
    val respuesta = MainActivity.zirel!!.Solicitar("ventas.cuenta.obtener_ticket_agrup", id_c_actual)
    if (!respuesta.ok)
      throw MensajeAlerta(respuesta.c)

    val jsonMapper = jacksonObjectMapper()
      .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
    info_ticket_actual = jsonMapper.readValue<InfoTicket>(respuesta.c, object : TypeReference<InfoTicket>() {})

    runOnUiThread {
      // Posted with runOnUiThread because this method is called from IO coroutines. The pattern
      // groups thousands and keeps up to two decimals without trailing zeros, so with comma
      // grouping 1234.5 shows as "$ 1,234.5" and 1000.0 as "$ 1,000".
      findViewById<TextView>(R.id.txt_monto).setText(DecimalFormat("$ #,##0.##").format(info_ticket_actual!!.tot_c))
    }
  }
}
