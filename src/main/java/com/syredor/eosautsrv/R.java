package com.syredor.eosautsrv;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int fullscreenBackgroundColor = 2130903494;
        public static final int fullscreenTextColor = 2130903495;

        private attr() {
        }
    }

    public static final class color {
        public static final int black = 2131034145;
        public static final int black_overlay = 2131034146;
        public static final int btn_azul_fondo = 2131034153;
        public static final int btn_azul_texto = 2131034154;
        public static final int btn_verde_fondo = 2131034155;
        public static final int btn_verde_texto = 2131034156;
        public static final int ic_launcher_background = 2131034212;
        public static final int light_blue_600 = 2131034213;
        public static final int light_blue_900 = 2131034214;
        public static final int light_blue_A200 = 2131034215;
        public static final int light_blue_A400 = 2131034216;
        public static final int purple_200 = 2131034693;
        public static final int purple_500 = 2131034694;
        public static final int purple_700 = 2131034695;
        public static final int teal_200 = 2131034709;
        public static final int teal_700 = 2131034710;
        public static final int white = 2131034716;

        private color() {
        }
    }

    public static final class drawable {
        public static final int borde_redondeado_1 = 2131165271;
        public static final int ic_borrar = 2131165285;
        public static final int ic_launcher_background = 2131165288;
        public static final int ic_launcher_foreground = 2131165289;
        public static final int ic_mas = 2131165293;
        public static final int ic_menos = 2131165294;
        public static final int ic_menu_configuraciones = 2131165295;
        public static final int ic_ok = 2131165300;
        public static final int ic_picture = 2131165301;

        private drawable() {
        }
    }

    public static final class id {
        public static final int barra_progreso = 2131230807;
        public static final int btn_1 = 2131230819;
        public static final int btn_aceptar = 2131230820;
        public static final int btn_borrar = 2131230821;
        public static final int btn_buscar_servidor = 2131230822;
        public static final int btn_buscar_servidor_cancelar = 2131230823;
        public static final int btn_cancelar = 2131230824;
        public static final int btn_cancelar_imag = 2131230825;
        public static final int btn_config = 2131230826;
        public static final int btn_mas = 2131230827;
        public static final int btn_menos = 2131230828;
        public static final int btn_regresar = 2131230829;
        public static final int btn_terminar = 2131230830;
        public static final int btn_ver_orden = 2131230831;
        public static final int btn_volver = 2131230832;
        public static final int configurador_conectar_error_txt = 2131230860;
        public static final int configurador_seleccionar_servidor_list = 2131230861;
        public static final int configurador_selector_dispositivo_configurar_btn = 2131230862;
        public static final int configurador_selector_dispositivo_list = 2131230863;
        public static final int configurador_selector_dispositivo_titulo_lbl = 2131230864;
        public static final int configurador_selector_dispositivo_volver_btn = 2131230865;
        public static final int constraintLayout = 2131230868;
        public static final int contenedor_pie = 2131230870;
        public static final int imageView = 2131230957;
        public static final int img_art = 2131230958;
        public static final int img_protector = 2131230959;
        public static final int input_notas = 2131230963;
        public static final int label = 2131230974;
        public static final int linearLayout = 2131230983;
        public static final int ll_correcto = 2131230986;
        public static final int ll_err = 2131230987;
        public static final int ll_error = 2131230988;
        public static final int ll_grupos_opciones = 2131230989;
        public static final int ll_modosordenes = 2131230990;
        public static final int ll_notas = 2131230991;
        public static final int ll_opciones = 2131230992;
        public static final int ll_tipospagos = 2131230993;
        public static final int progressBar = 2131231088;
        public static final int rv_articulos = 2131231101;
        public static final int rv_menu = 2131231102;
        public static final int rv_subarts = 2131231103;
        public static final int rv_ticket = 2131231104;
        public static final int tablay_categorias = 2131231167;
        public static final int textView = 2131231192;
        public static final int textView2 = 2131231193;
        public static final int textView3 = 2131231194;
        public static final int textView4 = 2131231195;
        public static final int textView6 = 2131231196;
        public static final int textView7 = 2131231197;
        public static final int textView8 = 2131231198;
        public static final int titulo = 2131231212;
        public static final int txt = 2131231225;
        public static final int txt_cantidad = 2131231226;
        public static final int txt_detalle_art = 2131231227;
        public static final int txt_error = 2131231228;
        public static final int txt_monto = 2131231229;
        public static final int txt_nom_art = 2131231230;
        public static final int txt_nom_c = 2131231231;
        public static final int txt_pu = 2131231232;
        public static final int txt_titulo = 2131231233;
        public static final int txt_total = 2131231234;
        public static final int view = 2131231241;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_dialogo_detalle_articulo = 2131427356;
        public static final int activity_dialogo_detalle_cuenta = 2131427357;
        public static final int activity_dialogo_terminado = 2131427358;
        public static final int activity_main = 2131427359;
        public static final int activity_menu_general = 2131427360;
        public static final int activity_protector = 2131427361;
        public static final int configurador_buscando_servidor_activity = 2131427362;
        public static final int configurador_conectar_activity = 2131427363;
        public static final int configurador_inicio1_activity = 2131427364;
        public static final int configurador_seleccionar_servidor_activity = 2131427365;
        public static final int configurador_seleccionar_servidor_list = 2131427366;
        public static final int configurador_selector_dispositivo_activity = 2131427367;
        public static final int controles_procesando = 2131427368;
        public static final int item_grupo_opciones = 2131427385;
        public static final int item_menugeneral_articulo = 2131427386;
        public static final int item_menugeneral_categoria = 2131427387;
        public static final int item_opcion_contador = 2131427388;
        public static final int item_ticket_articulo = 2131427389;
        public static final int item_ticket_articulo_nota = 2131427390;
        public static final int item_ticket_subarticulos = 2131427391;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131558400;
        public static final int ic_launcher_round = 2131558401;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int aceptar = 2131689499;
        public static final int app_name = 2131689501;
        public static final int cancelar = 2131689505;
        public static final int cargando = 2131689506;
        public static final int configurar = 2131689512;
        public static final int detalle_de_la_orden = 2131689513;
        public static final int dummy_button = 2131689514;
        public static final int dummy_content = 2131689515;
        public static final int esperando_a_la_terminal_bancaria = 2131689517;
        public static final int esperando_al_dispositivo = 2131689518;
        public static final int hello_blank_fragment = 2131689522;
        public static final int iniciando = 2131689525;
        public static final int iniciar = 2131689526;
        public static final int no = 2131689609;
        public static final int notas = 2131689610;
        public static final int numero_de_orden = 2131689611;
        public static final int orden_enviada_correctamente = 2131689612;
        public static final int ordenar = 2131689613;
        public static final int quien_soy_yo = 2131689619;
        public static final int regresar = 2131689620;
        public static final int selec_servidor = 2131689622;
        public static final int si = 2131689623;
        public static final int terminar = 2131689625;
        public static final int title_activity_menugeneral = 2131689626;
        public static final int total = 2131689627;
        public static final int ver_orden = 2131689628;
        public static final int volver_a_buscar = 2131689629;
        public static final int ya_existen_borrar_articulos = 2131689630;

        private string() {
        }
    }

    public static final class style {
        public static final int Theme_SyredorAutSrv = 2131755581;
        public static final int Theme_SyredorAutSrv_Dialogo = 2131755582;
        public static final int Theme_SyredorAutSrv_DialogoMax = 2131755583;
        public static final int Widget_Theme_SyredorAutSrv_ActionBar_Fullscreen = 2131756029;
        public static final int Widget_Theme_SyredorAutSrv_ButtonBar_Fullscreen = 2131756030;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] FullscreenAttrs = {2130903494, 2130903495};
        public static final int FullscreenAttrs_fullscreenBackgroundColor = 0;
        public static final int FullscreenAttrs_fullscreenTextColor = 1;

        private styleable() {
        }
    }
}
