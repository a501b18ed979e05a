/*
 * Holds the device's setup state and stores it as one JSON string under the key "cnf" in private
 * shared preferences. The state is a completion flag, the server address and the authentication.
 * Cargar reads it back, Guardar writes it and Borrar wipes the whole preferences file. ObtPet
 * builds a Pet for any port from the stored address and authentication.
 */
package com.syredor.eosautsrv.configurador

import android.app.Activity
import android.content.Context
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.syredor.eosautsrv.__nucleo.ParamAutenticacion
import com.syredor.eosautsrv.__nucleo.Pet

class CnfPet(var Completo: Boolean = false, var IpSrv: String= "", var Aut: ParamAutenticacion? = null) {

    companion object {
        const val nom_arch_config="pandora"
        const val PUERTO_E = 6149
        const val PUERTO_R = 9416

        /**
         * With no saved string, a fresh default CnfPet is returned, so Completo is false and IpSrv
         * is empty.
         */
        fun Cargar(contexto: Context): CnfPet =
            contexto.getSharedPreferences(nom_arch_config, Context.MODE_PRIVATE).getString("cnf", null)
                ?.let { jacksonObjectMapper().readValue<CnfPet>(it) } ?: CnfPet()
        fun Borrar(contexto: Activity) {
            val opciones = contexto.getSharedPreferences(nom_arch_config, Context.MODE_PRIVATE).edit()
            with(opciones) {
                clear()
                // commit writes synchronously, so the data is gone before the caller continues.
                commit()
            }
        }
    }

    fun Guardar(contexto: Activity) {
        val opciones = contexto.getSharedPreferences(nom_arch_config, Context.MODE_PRIVATE).edit()
        with (opciones) {
            putString("cnf",jacksonObjectMapper().writeValueAsString(this@CnfPet))
            commit()
        }
    }

    fun ObtPet(puerto:Int, usu_invit:Boolean=false): Pet
    {
        return Pet(host=IpSrv, puerto=puerto, aut=Aut, usu_invit=usu_invit)
    }


}
