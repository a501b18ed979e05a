/*
 * Shows a modal dialog with a message from a layout, which back key and outside touches cannot
 * close. iniciar must run first, since set_mensaje, verBtnCancelar and terminar act on the dialog
 * and button it stores and do nothing while those are null.
 */
package com.syredor.eosautsrv.controles

import android.app.Activity
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.syredor.eosautsrv.R

class Procesando(private val actividad: Activity, private val msg: String) {

    private var alerta: AlertDialog? = null
    var btn_cancelar: Button? = null
    var cancelado:Boolean = false

    fun iniciar(): Procesando {

        val alert = MaterialAlertDialogBuilder(actividad)
            .setView(R.layout.controles_procesando)
            .create()
        alert.setCanceledOnTouchOutside(false)
        //Se consume la tecla atrás para que el diálogo no se cierre
        alert.setOnKeyListener{_,keyCode,_ ->
            if(keyCode==KeyEvent.KEYCODE_BACK){
                return@setOnKeyListener true
            } else{
                return@setOnKeyListener false
            }
        }
        // Views are looked up only after show, once the layout is in place.
        alert.show()
        btn_cancelar = alert.findViewById<Button>(R.id.btn_cancelar)
        // The cancel button starts hidden; callers reveal it with verBtnCancelar(true).
        verBtnCancelar(false)
        alert.findViewById<TextView>(R.id.txt)?.let{
            it.text = msg
        }
        alerta = alert
        // Returning this lets construction and start be chained.
        return this
    }
    fun set_mensaje(msg:String){
        alerta?.findViewById<TextView>(R.id.txt)?.let{
            it.text = msg
        }
    }

    fun verBtnCancelar(ver: Boolean){
        btn_cancelar?.let {
            if(ver)
                it.visibility = View.VISIBLE
            else
                it.visibility = View.GONE
        }
    }

    /**
     * Does nothing if iniciar was never called.
     */
    fun terminar(){
        alerta?.dismiss()
    }
}
