/*
 * Holds one ticket line as returned by the server, with nested sub-items and discounts, and builds
 * its display text. That text is a quantity-and-price description, a subtotal, and note lines that
 * estampar_notas_a_ll turns into views.
 */
package com.syredor.eosautsrv

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import java.text.DecimalFormat

open class Art(
        open val id_ca:String,
        open val nivel:Int,
        open val stat:String,
        open val ord:Int,
        open val cant:Double,
        open val total:Double,
        open val nom:String,
        open val med:String,
        open val pu:Double,
        open val num_hijos:Int,
        open val art_ca:Int,
        open val nota_ca:String,
        open val fecha_ca:String,
        open val hora_ca:String,
        open val alias_usu:String,
        open val nom_mod_ord:String,
        open val subart:List<SubArt> = listOf(),
        open val desc:List<DescArt> = listOf()
) {
    var Seleccionado = false
    fun Detalle():String{
        return if(cant == 1.0){ nom }
        else{if(pu == 0.0 || nivel > 0) { DecimalFormat("#,##0.#######").format(cant)+"  "+nom }
        else {DecimalFormat("#,##0.#######").format(cant)+"  "+ nom +" (@"+ DecimalFormat("#,##0.#######").format(pu) +")"}}
    }
    fun Subtotal():String{
        // A nested line with a zero subtotal returns an empty string, so included extras show no
        // amount.
        val st = cant*pu
        return if(nivel>0 && st == 0.0) { "" }
        else { DecimalFormat("").format(st) }
    }
    fun Notas():List<String>{
        return nota_ca.split(*charArrayOf()).filter{it.isNotBlank()}
    }
    fun Nota_usuario():String{
        return nota_ca.split(*charArrayOf()).last()
    }
    fun estampar_notas_a_ll(view: View,ll:LinearLayout){
        // Cleared first so that rebinding a recycled row does not stack its notes twice.
        ll.removeAllViews()
        Notas().forEach{
            val inflater = view.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val v = inflater.inflate(R.layout.item_ticket_articulo_nota,null)
            v.findViewById<TextView>(R.id.label).text = it
            ll.addView(v)
        }
    }
}
