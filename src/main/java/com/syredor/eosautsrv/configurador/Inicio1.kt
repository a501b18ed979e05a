/*
 * Shows the first setup screen, and a tap on its search button starts BuscandoServidor; it holds
 * no state.
 */
package com.syredor.eosautsrv.configurador

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.syredor.eosautsrv.R

/**
 * First setup screen, opened by MainActivity.Iniciar while no configuration is saved.
 */
class Inicio1 : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.configurador_inicio1_activity)
        // The screen is not finished here, so it stays in the back stack under BuscandoServidor.
        findViewById<Button>(R.id.btn_buscar_servidor).setOnClickListener {
            startActivity(Intent(this, BuscandoServidor::class.java))
        }
    }
}
