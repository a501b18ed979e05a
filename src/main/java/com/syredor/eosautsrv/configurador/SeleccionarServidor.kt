/*
 * Lists the server addresses passed in by the search screen. Tapping one opens device selection
 * for that address. The back button restarts the search.
 */
package com.syredor.eosautsrv.configurador

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.syredor.eosautsrv.R

class SeleccionarServidor : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.configurador_seleccionar_servidor_activity)
        val rows = intent.getStringArrayListExtra("servidores")
        // The "servidores" extra must be present; a missing list throws here. Each row shows the
        // address string itself.
        findViewById<ListView>(R.id.configurador_seleccionar_servidor_list).adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, rows!!)
        findViewById<ListView>(R.id.configurador_seleccionar_servidor_list).setOnItemClickListener { parent, view, position, id ->
            val intent = Intent(this, SelectorDispositivo::class.java)
            // The tapped item's text becomes the "ip" extra, which SelectorDispositivo uses as the
            // server host.
            intent.putExtra("ip", parent.getItemAtPosition(position).toString())
            startActivity(intent)
            finish()
        }
        findViewById<Button>(R.id.btn_volver).setOnClickListener {
            startActivity(Intent(this, BuscandoServidor::class.java))
            finish()
        }

    }
}
