/*
 * Runs a framed request/response protocol over one TCP socket. Every message is UTF-8 text,
 * usually JSON, followed by a single EOT byte; Escribir writes these frames and EsperaLeer reads
 * them, using the shared client, input and output fields. Conectar must succeed before those
 * helpers are used, since it sets up the streams and checks the server greeting. Solicitar runs
 * one caller at a time: it pings with PRB/TST, authenticates again through SolicitudInicial on a
 * fresh connection when the ping fails, then sends a Carta and parses the CartaRespuesta it gets
 * back. Esperar and Respuesta handle the other direction, reading a Carta pushed by the server and
 * writing back a reply.
 */
package com.syredor.eosautsrv.__nucleo

import android.os.Build
import android.util.Log
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.syredor.eosautsrv.BuildConfig
import com.syredor.eosautsrv.MainActivity.Companion.TAG_DEBUG
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.FileReader
import java.io.InputStream
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket

/**
 * When aut is given, init overwrites its device and version fields, so any values the caller put
 * in those fields are replaced.
 */
class Pet(val host:String, val puerto:Int, val aut:ParamAutenticacion?=null, usu_invit:Boolean=false) {
    companion object{
        const val BANDERA_EOT:Byte=0x4
        const val BANDERA_PRB="PRB"
        const val BANDERA_TST="TST"
    }
    private var client:Socket?=null
    private var output: OutputStream?=null
    private var input:InputStream?=null

    init {
        if (aut!=null){
            aut.marca_modelo=Build.MANUFACTURER+" "+ Build.MODEL
            val proc=procesador()
            aut.procesador= if (proc.isBlank()) Build.HARDWARE else proc
            aut.so_nombre="Android "+Build.VERSION.RELEASE
            aut.so_64=0
            aut.version=BuildConfig.VERSION_NAME
            aut.invit=usu_invit
        }
    }

    /**
     * Returns the trimmed text after the first colon of the first "model name" line in
     * /proc/cpuinfo. It returns an empty string when no such line exists, and init then falls back
     * to Build.HARDWARE.
     */
    private fun procesador():String{
        val reader= BufferedReader(FileReader("/proc/cpuinfo"))
        var linea:String?
        do{
            linea=reader.readLine()
            if (linea==null){
                reader.close()
                return ""
            }
            val buf= linea.split(":")
            if ((buf.count()>1)&&(buf[0].trim()=="model name")){
                reader.close()
                return buf[1].trim()
            }
        }while(true)
    }

    fun Conectar(){
        Desconectar()
        try {
            Log.d(TAG_DEBUG,"Conectando a $host:$puerto ...")
            Socket().let{
                it.soTimeout=10000
                it.tcpNoDelay=true
                it.connect(InetSocketAddress(host,puerto), 10000)
                client=it
                output= it.getOutputStream()
                input= it.getInputStream()
            }
            val msg=EsperaLeer()
            // Any greeting that does not start with this text aborts the connection through the
            // catch block below.
            if (!msg.startsWith("BIENVENIDO A ZIREL"))
                throw Exception("Mensaje de Bienvenida Erroneo")
            Log.d(TAG_DEBUG,"Ok: $msg")
            // The ten-second read timeout only covers the greeting. Zero removes the limit, so
            // later reads in Ping, Solicitar and Esperar block until the server sends data or
            // closes.
            client!!.soTimeout=0
        }catch(ex:Exception){
            Desconectar()
            throw ex
        }
    }

    fun Desconectar(){
        client?.let {
            Log.d(TAG_DEBUG,"CERRANDO CONEXION")
            try{it.shutdownOutput()}catch(ex:Exception){Log.d(TAG_DEBUG,"Error al intentar apagar la conexión: ${ex.message}")}
            try{it.close()}catch(ex:Exception){Log.d(TAG_DEBUG,"Error al intentar cerrar la conexión: ${ex.message}")}
            client=null
        }
    }

    /**
     * Returns false with no network traffic when no socket is open, which Solicitar treats as
     * needing authentication. A reply other than TST also returns false.
     */
    private fun Ping():Boolean{
        if (client!=null){
            Log.d(TAG_DEBUG,"Ping")
            try {
                Escribir(BANDERA_PRB)
                val msg = EsperaLeer()
                return (msg == BANDERA_TST)
            }catch (ex:Exception){
                Desconectar()
                throw ex
            }
        }
        return false
    }

    fun SolicitudInicial(msg: CartaInicial): String {
        // Always opens a new connection and discards any current one, so later Solicitar calls use
        // the socket this handshake ran on.
        Conectar()
        try {
            Log.d(TAG_DEBUG,"Solicitud inicial : \"${msg.fzi}\"")
            val buf = jacksonObjectMapper().writeValueAsString(msg)
            Escribir(buf)
            val men = EsperaLeer()
            if (men.length == 0) throw Exception("No se recibió respuesta para \"${msg.fzi}\"")
            if (!men.startsWith("ok")) throw Exception(men)
            // A reply such as "ok abc" yields "abc". Any reply not starting with "ok" becomes the
            // exception message.
            return men.removeRange(0, 2).toString().trim()
        }catch(ex:Exception){
            Desconectar()
            throw ex
        }
    }

    private fun Autenticar(){
        val res=SolicitudInicial(CartaInicial("tokgin",aut))
        Log.d(TAG_DEBUG,res)
    }

    /**
     * Guards Solicitar so concurrent callers never interleave frames on the shared socket.
     */
    private val solicitarLock=Object()

    fun Solicitar(metodo:String, cuerpo:Any?, intentos:Int=1):CartaRespuesta{
        synchronized(solicitarLock) {
            var i=1
            do {
                try {
                    if (!Ping()) {
                        Autenticar()
                    }
                    break
                } catch (ex: Exception) {
                    // With intentos=1, the first error passes this check (i=1), i becomes 2, and a
                    // second error throws. The default therefore allows two attempts.
                    if (i > intentos)
                        throw ex
                }
                i++
            } while (true)

            // The body is encoded to a JSON string first, and that string is placed in Carta. It
            // therefore appears as an escaped string inside the outer JSON.
            val buf = jacksonObjectMapper().writeValueAsString(cuerpo)
            val solicitud = Carta(metodo, buf)
            val men = jacksonObjectMapper().writeValueAsString(solicitud)
            Escribir(men)
            val respuesta = EsperaLeer()
            if (respuesta.length == 0){
                throw Exception("Sin respuesta recibida al invocar $metodo")
            }
            try{
                return jacksonObjectMapper().readValue(respuesta, CartaRespuestaTypeRef())
            }catch(ex:Exception){
                throw Exception("Respuesta en formato incorrecto: ${ex.message}")
            }
        }
    }

    /**
     * Connects only if no socket exists. A read failure closes the connection and rethrows, while
     * a parse failure leaves it open.
     */
    fun Esperar():Carta{
        if (client==null)
            Conectar()
        val msg= try{EsperaLeer()}catch(ex:Exception){
            Desconectar()
            throw(ex)
        }
        return  jacksonObjectMapper().readValue(msg, CartaTypeRef())
    }

    fun Respuesta(c:CartaRespuesta){
        val buf = jacksonObjectMapper().writeValueAsString(c)
        Escribir(buf)
    }

    private fun Escribir(mensaje:String){
        val men=mensaje.toByteArray(charset = Charsets.UTF_8)
        output!!.write(men+ BANDERA_EOT)
    }

    // Reads until a block ends with the EOT byte, which is dropped from the result
    private fun EsperaLeer():String{
        val baos=ByteArrayOutputStream()
        val msg=ByteArray(0x2400)
        do{
            val l= input!!.read(msg,0,0x2400)
            // A read of zero or -1 (end of stream) ends the loop, returning whatever was gathered
            // so far.
            if (l<=0) break
            // Only the last byte of each chunk of up to 0x2400 bytes is checked. An EOT elsewhere
            // in the chunk is kept as data, and reading continues.
            if (msg[l-1]!= BANDERA_EOT) {
                baos.write(msg,0,l)
                continue
            }
            // A 5-byte chunk ending in EOT adds 4 bytes. A chunk that is only the EOT adds
            // nothing.
            if (l>1)
                baos.write(msg,0,l-1)
            break
        }while(true)
        return baos.toString("UTF-8")
    }
}
