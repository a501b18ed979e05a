package com.syredor.eosautsrv

/**
 * Every field has a default, so VarGen() gives empty strings, zeros and false, and copy() can
 * change single fields. The terminal flags are Byte values, which Kotlin cannot test directly in a
 * condition, unlike the later Boolean options.
 */
data class VarGen(
    val nom_suc: String = "",
    val nom_ex_suc: String = "",
    val dir_tick_suc: String = "",
    val pos_niv_alert_suc: Int = 0,
    val pos_mv_suc: Int = 0,
    val pos_num_imp_c_suc: Int = 0,
    val userToken_suc: String = "",
    val deviceToken_suc: String = "",
    val nom_comer_cntrb: String = "",

    val id_trm: Int = 0,
    val nom_trm: String = "",
    val pantcompl_trm: Byte = 0,
    val teclado_trm: Byte = 0,
    val usa_lect_cod_barr_trm: Byte = 0, //Este valor indica si se va a trabajar con codigo de barras o no
    val usa_biom_trm: Byte = 0, //Uso de dispositivo biometrico
    val usa_visor_c_trm: Byte = 0,
    val usa_cashdro_trm: Byte = 0,
    val busc_cli_cri_def_trm: String = "",
    val disp_lect_tarj_trm: String = "",
    val disp_cash_drawer_trm: String = "",
    val pinpad_portName_trm: String = "",
    val bascula_portName_trm: String = "",
    val dob: String = "",

    val usar_liberar_cuentas: Boolean = false,//Permitir usar la opcion de liberar cuentas
    val permitir_accesar_con_huella: Boolean = false,//Permitir accesar con la huella digital
    val abrir_gaveta_al_cerrar_sin_pago_fisico: Boolean = false,//Abrir la gaveta de efectivo al cerrar cuentas sin pago fisico
    val preg_impr_ticket_al_cerrar: Boolean = false,//Activar pregunta "Desea imprimir un ticket de la cuenta ?"
    val comandos_externos: String = "",//Comandos externos del sistema
)
