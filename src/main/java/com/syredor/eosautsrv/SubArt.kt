package com.syredor.eosautsrv

/**
 * Subarticulo en captura de orden
 */
class SubArt(
    override val id_ca:String,
    override val nivel:Int,
    override val stat:String,
    override val ord:Int,
    override val cant:Double,
    override val total:Double,
    override val nom:String,
    override val med:String,
    override val pu:Double,
    override val num_hijos:Int,
    override val art_ca:Int,
    override val nota_ca:String,
    override val fecha_ca:String = "",
    override val hora_ca:String = "",
    override val alias_usu:String = "",
    override val nom_mod_ord:String = "",
    override val subart:List<SubArt> = listOf(),
    override val desc:List<DescArt> = listOf()
) : Art(
    id_ca,
    nivel,
    stat,
    ord,
    cant,
    total,
    nom,
    med,
    pu,
    num_hijos,
    art_ca,
    nota_ca,
    fecha_ca,
    hora_ca,
    alias_usu,
    nom_mod_ord,
    subart,
    desc
    ) {


}
