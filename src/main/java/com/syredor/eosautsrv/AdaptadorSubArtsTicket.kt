/*
 * Renders ticket sub-items recursively. Each row shows a name with its total scaled by tandas, its
 * notes, and a nested list of this same adapter type. That nested list is fed the sub-item's own
 * subart list with the same tandas. Data arrives only through cargar, which replaces the list and
 * redraws every row.
 */
package com.syredor.eosautsrv

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.text.DecimalFormat

class AdaptadorSubArtsTicket:RecyclerView.Adapter<AdaptadorSubArtsTicket.ViewHolder>() {
    var lista_subarts = listOf<SubArt>()
    var tandas = 0.0
    /**
     * tandas multiplies every total at this level and below; for example a total of 12.5 with
     * tandas 2.0 formats the value 25.0.
     */
    fun cargar(lista : List<SubArt>,tandas:Double){
        lista_subarts = lista
        this.tandas = tandas
        notifyDataSetChanged()
    }
    override fun getItemCount(): Int {
        return lista_subarts.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView : View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_ticket_subarticulos,parent,false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(lista_subarts[position],tandas)
    }

    class ViewHolder(val view:View) : RecyclerView.ViewHolder(view){
        val txt_nom_art: TextView = view.findViewById(R.id.txt_nom_art)
        val ll_notas: LinearLayout = view.findViewById(R.id.ll_notas)
        val rv_subarts: RecyclerView = view.findViewById(R.id.rv_subarts)

        init{
            rv_subarts.adapter = AdaptadorSubArtsTicket()
        }

        fun bind(sa:SubArt,tandas:Double){
            // A zero total adds no amount, so free sub-items show only their name.
            txt_nom_art.text = sa.nom +
                    (if(sa.total != 0.0){DecimalFormat("").format(sa.total*tandas)}
                    else {""})
            sa.estampar_notas_a_ll(view,ll_notas)
            (rv_subarts.adapter as AdaptadorSubArtsTicket)
                    .cargar(sa.subart,tandas)
        }

    }
}
