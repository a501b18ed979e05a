/*
 * Confirmation screen shown after payment with the account name. It closes when tapped or when its
 * timer fires, whichever comes first.
 */
package com.syredor.eosautsrv

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.util.Timer
import java.util.TimerTask

class DialogoTerminar : AppCompatActivity() {
    private val timer = Timer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dialogo_terminado)
        // Without the name extra, the screen shows "----".
        val nom_c = intent.getStringExtra("")?:"----"
        findViewById<TextView>(R.id.txt_nom_c).text = nom_c
        // Cierra el diálogo automáticamente a los 5 minutos
        timer.schedule(
            object : TimerTask(){
                override fun run() { runOnUiThread { finish() } } }, 300_000)
        findViewById<Button>(R.id.btn_terminar).setOnClickListener { finish() }
    }

    override fun onDestroy() {
        // Cancelling the timer stops a pending task from calling finish on an activity that is
        // already destroyed.
        timer.cancel()
        super.onDestroy()
    }
}
