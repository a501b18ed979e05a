/*
 * Scans the network for servers on the configured port in a background coroutine, then opens the
 * server-selection screen with the addresses it found.
 */
package com.syredor.eosautsrv.configurador

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.syredor.eosautsrv.R
import com.syredor.eosautsrv.__nucleo.EscanearRed
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BuscandoServidor : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.configurador_buscando_servidor_activity)
        val btn_cancelar = findViewById<Button>(R.id.btn_buscar_servidor_cancelar)
        btn_cancelar.setOnClickListener {
            finish()
        }
        // The scan runs on the IO dispatcher so the blocking search stays off the main thread.
        lifecycleScope.launch(Dispatchers.IO)
        {
            val servers = EscanearRed(CnfPet.PUERTO_E).Buscar_servidores()
            // Cancel can finish the screen while the blocking scan is still running, so this check
            // keeps a closed screen from opening the list once the scan returns.
            if (!isDestroyed) {
                val i = Intent(this@BuscandoServidor, SeleccionarServidor::class.java)
                i.putStringArrayListExtra("servidores", servers)
                startActivity(i)
                finish()

            }
        }
    }
}
