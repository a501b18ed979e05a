/*
 * Shows one category's items as cards in a RecyclerView. Each bound card loads the item's image
 * through MenuGeneral.general and shows its unit price and name. A tap passes the bound item to
 * MenuGeneral.general.ver_articulo. AdaptadorCategorias creates one of these per category, using
 * that category's sub list.
 */
package com.syredor.eosautsrv

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.text.DecimalFormat

class AdaptadorArticulo(var articulos: List<MenuGeneral.BtnMenu>):RecyclerView.Adapter<AdaptadorArticulo.ViewHolder>() {
    override fun getItemCount(): Int {
        return articulos.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView : View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_menugeneral_articulo,parent,false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(articulos[position])
    }

    class ViewHolder(val view:View) : RecyclerView.ViewHolder(view),View.OnClickListener {
        /**
         * Set by bind and read on click, so a recycled holder always opens the item it currently
         * shows. It is null only before the first bind.
         */
        private var btn_menu : MenuGeneral.BtnMenu? = null
        private val img_art: ImageView = view.findViewById(R.id.img_art)
        private val txt_pu: TextView = view.findViewById(R.id.txt_pu)
        private val txt_nom_art: TextView = view.findViewById(R.id.txt_nom_art)
        init{
            view.setOnClickListener(this)
        }
        fun bind(btn_menu: MenuGeneral.BtnMenu){
            this.btn_menu = btn_menu
            MenuGeneral.general.cargar_imagen_articulo(img_art,btn_menu.id_art)
            txt_pu.text = DecimalFormat("").format(btn_menu.pu)
            txt_nom_art.text = btn_menu.nom
        }

        override fun onClick(v: View?) {
            MenuGeneral.general.ver_articulo(btn_menu)
        }
    }
}
