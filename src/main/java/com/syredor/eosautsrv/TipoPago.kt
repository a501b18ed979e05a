/*
 * Holds one payment type's settings as a serializable data class, with its list of pinpads
 * attached after construction.
 */
package com.syredor.eosautsrv

import java.io.Serializable

/**
 * The pinpads property is the only mutable field and defaults to empty, and because it is in the
 * constructor, it also counts in equals and hashCode.
 */
data class TipoPago(
    val id_tip_pag: Int,
    val nom_tip_pag: String,
    val tipo_tip_pag: String,
    val ref_tip_pag: Byte,
    val req_nom_tip_pag: Byte,
    val v_b_mos_nombr_tip_pag: Byte,
    val v_b_col_tip_pag: String,
    val v_b_col_txt_tip_pag: String,
    val v_b_img_tip_pago: String,
    val appag_tip_pag: String,
    val extra_tip_pag: String,
    val moneda_tip_pag: String,
    val tipo_cambio_tip_pag: Double,
    val user_token_appag_trm: String,
    val device_config_appag_trm: String,
    var pinpads: List<PinPad> = emptyList()
) : Serializable {
    /**
     * Converting to text gives only nom_tip_pag, so every other field, pinpads included, is left
     * out.
     */
    override fun toString(): String {
        return nom_tip_pag
    }
}
