/*
 * Shows the article lines of the shared current ticket in `MenuGeneral.general.info_ticket_actual`
 * as a list, with buttons on each row to change the quantity or delete the line. A button press
 * disables that row's buttons and sends a request through `MainActivity.zirel` on an IO coroutine.
 * On success it reloads the shared ticket, then on the main thread redraws the list and updates
 * the dialog. Errors go to `MainActivity.main.Err`, and the buttons are enabled again in either
 * case. Each row shows its sub-articles in its own inner `AdaptadorSubArtsTicket`.
 */
package com.syredor.eosautsrv

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.syredor.eosautsrv.__nucleo.MensajeAlerta
import java.text.DecimalFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AdaptadorTicket(val dialogo: DialogoDetalleCuenta): RecyclerView.Adapter<AdaptadorTicket.ViewHolder>() {

    /**
     * The count is zero when there is no current ticket or it has no `c_art` list.
     */
    override fun getItemCount(): Int = MenuGeneral.general.info_ticket_actual?.c_art?.size ?: 0

    /**
     * Redraws every row from the shared ticket data, then lets the owning dialog update itself.
     */
    fun cargar(){
        notifyDataSetChanged()
        dialogo.actualizar()
    }

    class ViewHolder(val view: View, val adaptador: AdaptadorTicket) : RecyclerView.ViewHolder(view) {
        val txt_nom_art: TextView = view.findViewById(R.id.txt_nom_art)
        val txt_monto: TextView = view.findViewById(R.id.txt_monto)
        val txt_cantidad: TextView = view.findViewById(R.id.txt_cantidad)
        val btn_mas: ImageButton = view.findViewById(R.id.btn_mas)
        val btn_menos: ImageButton = view.findViewById(R.id.btn_menos)
        val btn_borrar: ImageButton = view.findViewById(R.id.btn_borrar)
        val ll_notas: LinearLayout = view.findViewById(R.id.ll_notas)
        val rv_subarts: RecyclerView = view.findViewById(R.id.rv_subarts)

        /**
         * Holds the comma-separated line ids from the bound article, sent as a list, so "4,7"
         * becomes ["4","7"]; null sends an empty list.
         */
        var id_ca_raw: String? = null

        /**
         * Quantity at the last bind; the new absolute quantity is computed from it.
         */
        var cant: Double = 0.0

        init {
            btn_mas.setOnClickListener { sumar_cantidad(1.0) }
            btn_menos.setOnClickListener { sumar_cantidad(-1.0) }
            btn_borrar.setOnClickListener {
                // Disabling first keeps a second press from sending a duplicate request while this
                // one is pending.
                botones_activados(false)
                GlobalScope.launch(Dispatchers.IO) {
                    try {
                        val req = mapOf(
                            "id_c" to MenuGeneral.general.id_c_actual,
                            "id_ca_padre" to "",
                            "arts" to (id_ca_raw?.split(',') ?: listOf())
                        )

                        val respuesta = MainActivity.zirel!!.Solicitar(
                            "ventas.cuenta.borrarpartidas",
                            req
                        )

                        // When the reply is not ok, its `c` text is thrown as a `MensajeAlerta`,
                        // which the catch below passes to `Err`.
                        if (!respuesta.ok)
                            throw MensajeAlerta(respuesta.c)

                        val mapper =
                            jacksonObjectMapper().configure(
                                DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                                false
                            )

                        // The reply body must parse as a JSON string; otherwise Jackson throws and
                        // the error path runs.
                        mapper.readValue<String>(
                            respuesta.c,
                            object : TypeReference<String>() {}
                        )

                        // The ticket must be refreshed before `cargar`, because `getItemCount` and
                        // `onBindViewHolder` read from it.
                        MenuGeneral.general.actualizar_info_ticket()
                        launch(Dispatchers.Main) { adaptador.cargar() }

                    } catch (e: Exception) {
                        launch(Dispatchers.Main) { MainActivity.main.Err(e) }
                    }

                    // Runs after both success and failure, so the buttons never stay disabled.
                    launch(Dispatchers.Main) { botones_activados(true) }
                }
            }
            // Set once per row and only reloaded in `bind`, so recycled rows reuse their
            // sub-article adapter.
            rv_subarts.adapter = AdaptadorSubArtsTicket()
        }

        fun sumar_cantidad(cant_sum: Double) {
            botones_activados(false)
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    // The server receives the absolute quantity rather than the change: a cant of
                    // 2.0 with the plus button sends 3.0, and a cant of 1.0 with the minus button
                    // sends 0.0.
                    val req = mapOf(
                        "id_c" to MenuGeneral.general.id_c_actual,
                        "id_ca_ar" to (id_ca_raw?.split(',') ?: listOf()),
                        "nueva_cant" to cant + cant_sum
                    )

                    val respuesta = MainActivity.zirel!!.Solicitar(
                        "ventas.cuenta.cambiarcantidadgrupalpartidas",
                        req
                    )

                    if (!respuesta.ok)
                        throw MensajeAlerta(respuesta.c)

                    val mapper =
                        jacksonObjectMapper().configure(
                            DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                            false
                        )

                    mapper.readValue<String>(
                        respuesta.c,
                        object : TypeReference<String>() {}
                    )

                    MenuGeneral.general.actualizar_info_ticket()
                    launch(Dispatchers.Main) { adaptador.cargar() }

                } catch (e: Exception) {
                    launch(Dispatchers.Main) { MainActivity.main.Err(e) }
                }

                launch(Dispatchers.Main) { botones_activados(true) }
            }
        }

        /**
         * Disabled buttons are dimmed to 30% opacity so their state is visible.
         */
        fun botones_activados(stat: Boolean){
            btn_mas.isEnabled = stat
            btn_mas.alpha = if(stat) 1f else 0.3f
            btn_menos.isEnabled = stat
            btn_menos.alpha = if(stat) 1f else 0.3f
            btn_borrar.isEnabled = stat
            btn_borrar.alpha = if(stat) 1f else 0.3f
        }

        /**
         * Stores the ids and quantity used by the button handlers, then fills the views; the
         * sub-article adapter also gets the parent quantity.
         */
        fun bind(a: Art){
            id_ca_raw = a.id_ca
            cant = a.cant

            txt_nom_art.text = a.nom
            // Drops trailing zeros and groups thousands, so 2.0 shows as "2" and 1234.5 as
            // "1,234.5", with separators that depend on the locale.
            txt_cantidad.text = DecimalFormat("#,##0.##").format(a.cant)
            txt_monto.text = a.Subtotal()
            a.estampar_notas_a_ll(view, ll_notas)
            (rv_subarts.adapter as AdaptadorSubArtsTicket).cargar(a.subart, cant)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdaptadorTicket.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_ticket_articulo, parent, false)
        return ViewHolder(view, this)
    }

    override fun onBindViewHolder(holder: AdaptadorTicket.ViewHolder, position: Int) {
        // If the list is null, nothing is bound and the holder keeps whatever it showed before.
        if(MenuGeneral.general.info_ticket_actual?.c_art != null)
            holder.bind(MenuGeneral.general.info_ticket_actual!!.c_art[position])
    }
}
