/*
 * Entry screen that decides whether to connect or run the initial setup, and downloads shared data
 * once a connection exists. onCreate empties the picture cache and wires the button to Iniciar.
 * Iniciar builds the shared Pet in zirel, which CirculoCompleto then uses. CirculoCompleto fills
 * Vars_gen, writes every listed picture into dir_pic and opens ProtectorActivity. Err shows
 * failures as toasts; for anything that is not a MensajeAlerta it also restarts Iniciar.
 */
package com.syredor.eosautsrv

import android.content.Intent
import android.os.Bundle
import android.os.StrictMode
import android.util.Base64
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.syredor.eosautsrv.__nucleo.MensajeAlerta
import com.syredor.eosautsrv.__nucleo.Pet
import com.syredor.eosautsrv.configurador.CnfPet
import com.syredor.eosautsrv.configurador.Conectar
import com.syredor.eosautsrv.configurador.Inicio1
import java.io.File
import java.io.IOException

class MainActivity : AppCompatActivity() {

    companion object {
        const val TIPO_DISP = "Pos"
        const val TAG_DEBUG = "EOS"

        /**
         * Set only by Iniciar. CirculoCompleto reads it with !!, so calling CirculoCompleto before
         * Iniciar has succeeded throws NullPointerException.
         */
        var zirel: Pet? = null
        var pant_conectar: Conectar? = null
        /**
         * Assigned in init, so it points to the most recently constructed activity.
         */
        lateinit var main: MainActivity

        /**
         * Assigned in onCreate. Reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var dir_pic: File

    }

    init {
        main = this
    }

    public var Vars_gen: VarGen = VarGen()


    override fun onCreate(savedInstanceState: Bundle?) {
        // Deleting and recreating the folder means pictures from an earlier run never outlive a
        // new creation.
        dir_pic = File(cacheDir, "pic")
        if( dir_pic.exists() )
            dir_pic.deleteRecursively()
        dir_pic.mkdir()
        super.onCreate(savedInstanceState)

        StrictMode.setThreadPolicy(
            StrictMode.ThreadPolicy.Builder()
                .permitAll().build()
        )

        setContentView(R.layout.activity_main)

        val button: Button = findViewById(R.id.btn_1)
        button.setOnClickListener { Iniciar() }

    }

    /**
     * Runs on the UI thread, so worker threads can call it directly. If the message is null,
     * toString is shown instead.
     */
    fun Err(ex: Exception) {
        runOnUiThread {
            when (ex) {
                is MensajeAlerta -> Toast.makeText(this, ex.message, Toast.LENGTH_LONG).show()
                else -> {
                    if (ex.message == null) {
                        Toast.makeText(this, ex.toString(), Toast.LENGTH_LONG).show()
                        Iniciar()
                    } else {
                        Toast.makeText(this, ex.message, Toast.LENGTH_LONG).show()
                        Iniciar()
                    }
                }
            }
        }
    }

    fun Iniciar() {
        val cnf = CnfPet.Cargar(this)
        // When the configuration is complete, a failure to build Pet only shows a toast and stays
        // on this screen.
        if (cnf.Completo) {

            try {
                zirel = cnf.ObtPet(CnfPet.PUERTO_E, true)
                val intent = Intent(this, Conectar::class.java)
                // Clearing the task means Back cannot return to this activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)

            } catch (ex: Exception) {
                Toast.makeText(this, ex.message, Toast.LENGTH_LONG).show()
            }

        } else {
            val intent = Intent(this, Inicio1::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }
    }

    @Throws(MensajeAlerta::class, IOException::class)
    public fun CirculoCompleto(){
        var pet: Pet = zirel!!
        var sol = pet.Solicitar("vars_gen", null)
        if (!sol.ok)
            throw MensajeAlerta(sol.c)

        // Extra fields sent by the server are ignored instead of failing the whole read.
        val mapper = jacksonObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

        this.Vars_gen = mapper.readValue(sol.c)

        pet = zirel!!
        sol = pet.Solicitar("lstpiccompleto", null)
        if (!sol.ok)
            throw MensajeAlerta(sol.c)

        val pic_lst : List<String> = mapper.readValue(sol.c)

        for(s in pic_lst){
            pet = zirel!!
            sol = pet.Solicitar("pic64", s)
            if (!sol.ok)
                throw MensajeAlerta(sol.c)

            // Each body is a JSON string, so readValue strips its quotes before decoding.
            val c64: String = mapper.readValue(sol.c)

            val f = File(dir_pic , s)
            // This rejects a name such as "../x", whose canonical path falls outside dir_pic.
            val basePath = dir_pic.canonicalPath + File.separator
            if (!f.canonicalPath.startsWith(basePath))
                throw IOException("Nombre de imagen no válido: $s")
            // mkdir creates only one missing level, so the write fails when a name is nested
            // deeper than that.
            f.parentFile?.mkdir()

            val bytes = Base64.decode(c64, Base64.DEFAULT)
            f.writeBytes(bytes)

        }

        // Cleared because the app is leaving the connection flow.
        MainActivity.pant_conectar = null

        val intent = Intent(this, ProtectorActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)

    }

}
