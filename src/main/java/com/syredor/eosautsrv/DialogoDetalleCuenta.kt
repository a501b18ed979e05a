/*
 * Builds the order screen. AdaptadorTicket draws the lines, actualizar shows the total, and
 * payment types fetched from the server become colored buttons. A payment posts the ticket total
 * through ventas.cuenta.registrarpago. Only on success does it open DialogoTerminar with the
 * account name, finish MenuGeneral.general and close itself.
 */
package com.syredor.eosautsrv

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.syredor.eosautsrv.MainActivity.Companion.main
import com.syredor.eosautsrv.MainActivity.Companion.zirel
import com.syredor.eosautsrv.MenuGeneral.Companion.general
import java.text.DecimalFormat
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.launch

const val ID_INTGR_3LJ9R7JPY = ""
const val ID_INTGR_SYREDOR_PAY = ""
const val ID_INTGR_3MH516EV0 = ""
const val ID_INTGR_3PZNC14PO = ""
const val ID_INTGR_3PZNBBODC = ""
const val ID_INTGR_3M57Y88OL = ""
const val ARG_NOM_C = ""

/**
 * The order: the lines of MenuGeneral's current ticket, its total, and one button per payment
 * type; paying closes the account and ends the menu, leaving DialogoTerminar over the screensaver.
 */
class DialogoDetalleCuenta : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dialogo_detalle_cuenta)
        findViewById<RecyclerView>(R.id.rv_ticket).adapter = AdaptadorTicket(this)
        actualizar()
        findViewById<Button>(R.id.btn_regresar).setOnClickListener { finish() }

        lifecycleScope.launch(IO) {
            try {
                // Any exception from the request or its conversion lands in main.Err, and no
                // payment buttons are added.
                val tipos: List<TipoPago> = zirel!!.Solicitar("ventas.tipospago.obtener", null).A_objeto_exception()
                launch(Main) {
                    for (tipo in tipos) {
                        val btn = Button(this@DialogoDetalleCuenta)
                        btn.text = tipo.nom_tip_pag
                        // Each type supplies its own background and text colors as color strings.
                        btn.setBackgroundColor(Color.parseColor(tipo.v_b_col_tip_pag))
                        btn.setTextColor(Color.parseColor(tipo.v_b_col_txt_tip_pag))
                        btn.setOnClickListener { pagar(tipo) }
                        findViewById<LinearLayout>(R.id.ll_tipospagos).addView(btn)
                    }
                }
            } catch (ex: Exception) {
                launch(Main) { main.Err(ex) }
            }
        }
    }

    /**
     * Shows the total of the ticket that MenuGeneral last loaded; AdaptadorTicket calls it after
     * each change.
     */
    fun actualizar() {
        // With no ticket loaded the total shows 0; for example, a tot_c of 1234.5 shows "$
        // 1,234.5".
        findViewById<TextView>(R.id.txt_total).text =
            DecimalFormat("$ #,##0.##").format(general.info_ticket_actual?.tot_c ?: 0.0)
    }

    /**
     * Pays the whole account with the chosen type, from this terminal.
     */
    private fun pagar(tipo: TipoPago) {
        // Without a loaded ticket the tap does nothing.
        val ticket = general.info_ticket_actual ?: return
        lifecycleScope.launch(IO) {
            try {
                // The paid amount is the ticket total captured at the moment of the tap and is not
                // re-read after the request.
                val pago = RegistrarPago(general.id_c_actual, tipo.id_tip_pag, ticket.tot_c, 0.0, "", "",
                    main.Vars_gen.id_trm, true)
                // The reply is converted to RespCerrar only as confirmation; its content is not
                // used.
                zirel!!.Solicitar("ventas.cuenta.registrarpago", pago).A_objeto_exception<RespCerrar>()
                launch(Main) {
                    startActivity(Intent(this@DialogoDetalleCuenta, DialogoTerminar::class.java)
                        .putExtra(ARG_NOM_C, ticket.nom_c))
                    // DialogoTerminar is started before the menu and this dialog finish.
                    general.finish()
                    finish()
                }
            } catch (ex: Exception) {
                launch(Main) { main.Err(ex) }
            }
        }
    }
}
