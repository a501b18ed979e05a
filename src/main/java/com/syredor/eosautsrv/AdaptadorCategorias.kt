/*
 * Lists menu categories, each row a title above a three-column grid of that category's items;
 * every bind hands the category's sub list to a new AdaptadorArticulo.
 */
package com.syredor.eosautsrv

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class AdaptadorCategorias(var ventas_menu:List<MenuGeneral.BtnMenu>)
    : RecyclerView.Adapter<AdaptadorCategorias.ViewHolder>() {

    override fun getItemCount(): Int { return ventas_menu.size }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView : View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_menugeneral_categoria,parent,false)
        return ViewHolder(itemView)
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(ventas_menu[position])
    }

    class ViewHolder(view:View) : RecyclerView.ViewHolder(view){
        private val txt_titulo: TextView = view.findViewById(R.id.txt_titulo)
        private val rv_articulos: RecyclerView = view.findViewById(R.id.rv_articulos)

        init{
            // The grid layout manager is set once per holder here. Only the adapter is replaced on
            // each bind, so recycled rows keep the three-column layout.
            rv_articulos.layoutManager = GridLayoutManager(view.context,3)
        }
        fun bind(btn_menu: MenuGeneral.BtnMenu){
            txt_titulo.text = btn_menu.nom
            rv_articulos.adapter = AdaptadorArticulo(btn_menu.sub)
        }
    }
}
