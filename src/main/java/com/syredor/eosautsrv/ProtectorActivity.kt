/*
 * Shows images from kiosko_banner under MainActivity.dir_pic, advancing every ten seconds, and
 * opens MenuGeneral on tap. A Timer thread posts cambiar_imagen to the UI thread, which advances
 * id_actual and wraps it; finish and onDestroy both cancel the timer.
 */
package com.syredor.eosautsrv

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import java.io.File
import java.util.Timer
import java.util.TimerTask

class ProtectorActivity : AppCompatActivity() {

    private var archivos = arrayOf<String>()
    /**
     * Starts at -1 so the first tick, fired at once, shows index 0.
     */
    private var id_actual = -1

    private var timer = Timer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_protector)

        // A missing folder makes list return null, leaving archivos empty and no timer started.
        File(MainActivity.dir_pic, "kiosko_banner/").list()?.let { archivos = it }

        // Rotate the banner images every 10 seconds
        if (archivos.isNotEmpty()) {
            timer.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    runOnUiThread {
                        cambiar_imagen()
                    }
                }
            }, 0, 10000)
        }

        findViewById<ImageView>(R.id.img_protector).setOnClickListener {
            startActivity(Intent(this, MenuGeneral::class.java))
        }
    }

    fun cambiar_imagen() {
        id_actual++
        if (id_actual > archivos.size - 1)
            id_actual = 0

        val archivo = File(MainActivity.dir_pic, "kiosko_banner/${archivos[id_actual]}")
        if (archivo.exists())
        {
            findViewById<ImageView>(R.id.img_protector).setImageURI(Uri.fromFile(archivo))
            findViewById<ImageView>(R.id.img_protector).scaleType =
                ImageView.ScaleType.CENTER_CROP
        }
    }

    override fun finish() {
        timer.cancel()
        super.finish()
    }

    override fun onDestroy() {
        timer.cancel()
        super.onDestroy()
    }
}
