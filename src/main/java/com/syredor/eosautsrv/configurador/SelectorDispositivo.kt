/*
 * Connects to the chosen server on port PUERTO_E, asks it for the devices of this device type and
 * lets the user pick one to register as. Registration sends the chosen id. The token it returns is
 * stored with the server address in CnfPet, after which MainActivity.main.Iniciar is called and
 * the screen closes.
 */
package com.syredor.eosautsrv.configurador

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.syredor.eosautsrv.MainActivity
import com.syredor.eosautsrv.R
import com.syredor.eosautsrv.__nucleo.CartaInicial
import com.syredor.eosautsrv.__nucleo.ParamAutenticacion
import com.syredor.eosautsrv.__nucleo.Pet
import com.syredor.eosautsrv.__nucleo.PropiDisp
import kotlin.concurrent.thread

class SelectorDispositivo : AppCompatActivity() {

    /**
     * Built in onCreate from the "ip" extra; both the list request and the registration request
     * use it.
     */
    lateinit var ws: Pet
    /**
     * Id of the selected device; 0 stands for nothing selected yet.
     */
    private var id_term_select = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.configurador_selector_dispositivo_activity)
        val ip_srv = intent.getStringExtra("ip")
        ws = Pet(ip_srv!!, CnfPet.PUERTO_E)
        // The blocking requests run on a worker thread, so a slow server doesn't freeze the screen.
        thread {
            try {
                val res = ws.SolicitudInicial(CartaInicial("listdisp", MainActivity.TIPO_DISP))
                // The reply must match ResInfoDispositivos; a parse failure is shown as an error.
                val info = jacksonObjectMapper().readValue<ResInfoDispositivos>(res)
                runOnUiThread {
                    findViewById<TextView>(R.id.configurador_selector_dispositivo_titulo_lbl).text=info.nom_servidor
                    // The single-choice rows show each PropiDisp through its toString.
                    findViewById<ListView>(R.id.configurador_selector_dispositivo_list).adapter = ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, info.disps)
                }
            }
            catch (err:Exception) {
                MainActivity.main.Err(err)
            }
        }
        val listView = findViewById<ListView>(R.id.configurador_selector_dispositivo_list)
        // A tap only records the device's Id; nothing is sent until the configure button is
        // pressed.
        listView.setOnItemClickListener { parent, view, position, id ->
            id_term_select= (parent.getItemAtPosition(position)as PropiDisp).Id
        }
        findViewById<Button>(R.id.configurador_selector_dispositivo_volver_btn).setOnClickListener {
            startActivity(Intent(this, BuscandoServidor::class.java))
            finish()
        }

        findViewById<Button>(R.id.configurador_selector_dispositivo_configurar_btn).setOnClickListener {
            // For example, pressing configure before tapping any row leaves the id at 0, so only
            // the toast appears and no request is sent.
            if (id_term_select==0)
                Toast.makeText(this,"Seleccione una terminal",Toast.LENGTH_SHORT).show()
            else
            {
                thread {
                    try {
                        val token = ws.SolicitudInicial(CartaInicial("regdisp", mapOf("disp" to MainActivity.TIPO_DISP, "id" to id_term_select)))
                        // Cargar is followed by setting Completo, IpSrv and Aut, every field
                        // CnfPet has, so all stored values come from this registration.
                        val cnf = CnfPet.Cargar(this)
                        cnf.Completo=true
                        cnf.IpSrv= ws.host
                        // The authentication combines the device type, the chosen id and the
                        // server's token; ObtPet passes it to every Pet built from this
                        // configuration.
                        cnf.Aut= ParamAutenticacion(MainActivity.TIPO_DISP, id_term_select,token, "A")
                        cnf.Guardar(this)
                        // Iniciar and finish touch activities, so they are posted to the UI thread
                        // instead of running on the worker.
                        runOnUiThread {
                            MainActivity.main.Iniciar()
                            finish()
                        }
                    }
                    catch (err:Exception) {
                        // If registration fails, nothing is saved. Err shows the error and,
                        // unless it is a MensajeAlerta, starts setup again.
                        MainActivity.main.Err(err)
                    }
                }
            }
        }

    }




}
