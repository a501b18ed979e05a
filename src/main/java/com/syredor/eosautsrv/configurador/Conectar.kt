/*
 * Shows a connecting screen that repeatedly sends a "prueba" request through MainActivity.zirel
 * until one succeeds or the activity finishes. On creation it registers itself in
 * MainActivity.pant_conectar. Success sets the title to loading and calls
 * MainActivity.main.CirculoCompleto. Each failure shows its message in the error panel and is
 * retried. A settings button can erase the stored configuration and start over.
 */
package com.syredor.eosautsrv.configurador

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.syredor.eosautsrv.MainActivity
import com.syredor.eosautsrv.R
import com.syredor.eosautsrv.__nucleo.MensajeAlerta
import kotlin.concurrent.thread

class Conectar : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.configurador_conectar_activity)
        findViewById<LinearLayout>(R.id.ll_err).visibility = View.GONE
        MainActivity.pant_conectar = this
        // The loop runs on its own thread, so onCreate goes on at once to wire up the config
        // button.
        Intentar()

        val btnConfig = findViewById<ImageButton>(R.id.btn_config)
        btnConfig.setOnClickListener {
            MaterialAlertDialogBuilder(this)
                .setMessage("¿Desea volver a configurar el POS?\n\nSe perderá la configuración actual.")
                .setNegativeButton(getString(R.string.no), null)
                .setPositiveButton(getString(R.string.si)) { d, _ ->
                    CnfPet.Borrar(this)
                    // Borrar commits synchronously, so the preferences are already empty when
                    // Iniciar runs.
                    MainActivity.main.Iniciar()
                    this.finish()
                }
                .show()
        }

    }

    fun Intentar() {
        thread(true) {
            do {
                try {
                    // While zirel is null, the loop only sleeps one second and checks again,
                    // showing no error.
                    if (MainActivity.zirel != null) {
                        runOnUiThread {
                            findViewById<TextView>(R.id.titulo).text="${MainActivity.zirel!!.aut!!.tp}(${MainActivity.zirel!!.aut!!.id}) conectando con el servidor..."
                        }
                        val res = MainActivity.zirel!!.Solicitar("prueba", null)
                        // A reply with ok false throws its content as a MensajeAlerta. An ok reply
                        // must also parse as a JSON string, or the mapper throws and the attempt
                        // counts as failed.
                        if (!res.ok)
                            throw MensajeAlerta(res.c)
                        val mapper = jacksonObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                        mapper.readValue<String>(res.c)
                        runOnUiThread {
                            findViewById<LinearLayout>(R.id.ll_err).visibility = View.GONE
                            findViewById<TextView>(R.id.titulo).text = "Cargando..."
                        }

                        MainActivity.main.CirculoCompleto()


                        // After a successful round the loop ends for good; no further test
                        // requests are sent.
                        break
                    }
                    Thread.sleep(1000)
                }
                catch (err: Exception) {
                    runOnUiThread {
                        findViewById<LinearLayout>(R.id.ll_err).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.configurador_conectar_error_txt).text="${err.message}\n\nReintentando..."
                    }
                    // After a failure it waits five seconds before retrying. The loop condition is
                    // checked after each pass, so it stops only once the activity is finishing.
                    Thread.sleep(5000)
                }
            }
            while (!isFinishing)
        }
    }
}
