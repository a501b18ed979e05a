// Stand-in for the point-of-sale server (Zirel) that the app reaches over TCP, written from the
// app's own calls (__nucleo/Pet.kt and the callers of Solicitar/SolicitudInicial): UTF-8 messages
// ended by byte 0x04, a greeting, PRB/TST, initial requests (CartaInicial) and requests (Carta)
// answered with a CartaRespuesta. Its state (terminals and their tokens, accounts and their lines)
// lives in memory, starting from stubs/datos.json and the pictures under stubs/pic/. It listens on
// 127.0.0.1 only.
package stubs

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.time.LocalDateTime
import java.util.Base64
import java.util.UUID
import kotlin.concurrent.thread

class ServidorZirel(private val dir: File = File("stubs"), puerto: Int = 6149) : Closeable {
    private val om = jacksonObjectMapper()
    private val datos: JsonNode = om.readTree(File(dir, "datos.json"))
    private val tokens = HashMap<Int, String>()
    private val cuentas = LinkedHashMap<String, Cuenta>()
    private var ultimoId = 0
    private val servidor = ServerSocket(puerto, 50, InetAddress.getByName("127.0.0.1"))
    private val clientes = mutableListOf<Socket>()

    class Partida(val id: String, val padre: String, val nivel: Int, val idArt: Int, val nom: String,
                  var cant: Double, val pu: Double, var nota: String = "")

    class Cuenta(val id: String, val nom: String, val trm: Int, val fecha: LocalDateTime) {
        val partidas = mutableListOf<Partida>()
        var pagado = 0.0
        var abierta = true
    }

    class Rechazo(mensaje: String) : Exception(mensaje)

    fun iniciar(): ServidorZirel {
        thread(isDaemon = true) {
            while (!servidor.isClosed) {
                val s = try { servidor.accept() } catch (e: Exception) { break }
                synchronized(clientes) { clientes.add(s) }
                thread(isDaemon = true) { atender(s) }
            }
        }
        return this
    }

    /** Stops listening and drops every connection. */
    override fun close() {
        servidor.close()
        synchronized(clientes) { clientes.forEach { it.close() } }
    }

    private fun atender(s: Socket) = s.use {
        val sal = s.getOutputStream()
        fun escribir(texto: String) = sal.write(texto.toByteArray(Charsets.UTF_8) + 4.toByte())
        var trm: Int? = null
        escribir("BIENVENIDO A ZIREL (stand-in)")
        while (true) {
            val msg = leer(s.getInputStream()) ?: break
            if (msg == "PRB") { escribir("TST"); continue }
            val n = om.readTree(msg)
            if (n.has("fzi")) {
                escribir(try {
                    val (res, terminal) = synchronized(this) { inicial(n["fzi"].asText(), n["p"]) }
                    if (terminal != null) trm = terminal
                    "ok $res"
                } catch (e: Rechazo) { e.message!! })
            } else {
                val resp = try {
                    val t = trm ?: throw Rechazo("Terminal no autenticada")
                    val res = synchronized(this) { solicitud(t, n["m"].asText(), om.readTree(n["c"].asText())) }
                    mapOf("ok" to true, "c" to om.writeValueAsString(res), "coderr" to 0)
                } catch (e: Exception) {
                    mapOf("ok" to false, "c" to (e.message ?: e.toString()), "coderr" to 1)
                }
                escribir(om.writeValueAsString(resp))
            }
        }
    }

    companion object {
        /** Reads one message up to its 0x04 byte; null once the other side closes. */
        fun leer(ent: InputStream): String? {
            val buf = ByteArrayOutputStream()
            while (true) {
                val b = try { ent.read() } catch (e: IOException) { -1 }
                if (b < 0) return null
                if (b == 4) return buf.toString("UTF-8")
                buf.write(b)
            }
        }
    }

    /** Answers an initial request; the second value is the terminal that tokgin authenticated. */
    private fun inicial(fzi: String, p: JsonNode): Pair<String, Int?> = when (fzi) {
        "listdisp" -> om.writeValueAsString(mapOf("nom_servidor" to datos["nom_servidor"].asText(),
            "disps" to datos["terminales"].filter { it["tp"].asText() == p.asText() }
                .map { mapOf("Nom" to it["nom"].asText(), "Id" to it["id"].asInt()) })) to null
        "regdisp" -> {
            val t = terminal(p["id"].asInt())
            if (t["tp"].asText() != p["disp"].asText()) throw Rechazo("Terminal desconocida")
            UUID.randomUUID().toString().also { tokens[t["id"].asInt()] = it } to null
        }
        "tokgin" -> {
            val id = p["id"].asInt()
            if (tokens[id] == null || tokens[id] != p["tkn"].asText()) throw Rechazo("Token no válido")
            "Bienvenido ${terminal(id)["nom"].asText()}" to id
        }
        else -> throw Rechazo("Solicitud desconocida: $fzi")
    }

    private fun terminal(id: Int) = datos["terminales"].find { it["id"].asInt() == id }
        ?: throw Rechazo("Terminal desconocida")

    private fun solicitud(trm: Int, m: String, c: JsonNode): Any? = when (m) {
        "prueba" -> "Conexión correcta"
        "vars_gen" -> mapOf("nom_suc" to datos["nom_servidor"].asText(), "id_trm" to trm,
            "nom_trm" to terminal(trm)["nom"].asText())
        "lstpiccompleto" -> File(dir, "pic").walk().filter { it.isFile }
            .map { it.relativeTo(File(dir, "pic")).invariantSeparatorsPath }.sorted().toList()
        "pic64" -> {
            val f = File(dir, "pic/${c.asText()}")
            if (c.asText().contains("..") || !f.isFile) throw Rechazo("Imagen no encontrada: ${c.asText()}")
            Base64.getEncoder().encodeToString(f.readBytes())
        }
        "ventas.menu.obtener" -> datos["menu"].map(::btnMenu)
        "ventas.cuentasabiertas_term" -> cuentas.values.filter { it.trm == trm && it.abierta }
            .map { mapOf("id_c" to it.id, "nom_c" to it.nom, "fecha_a_c" to it.fecha.toLocalDate().toString(), "tot_c" to total(it)) }
        "ventas.cuenta.nueva" -> {
            val id = "${++ultimoId}"
            cuentas[id] = Cuenta(id, "Orden ${cuentas.size + 1}", trm, LocalDateTime.now())
            id
        }
        "ventas.cuenta.obtener_ticket_agrup" -> ticket(cuenta(c.asText()))
        "ventas.cuenta.agregarartmenu" -> {
            val cta = cuenta(c["id_c"].asText())
            val art = articulos().find { it["id_art"].asInt() == c["id_art"].asInt() } ?: throw Rechazo("Artículo no encontrado")
            val p = Partida("${++ultimoId}", "", 0, art["id_art"].asInt(), art["nom"].asText(), c["cant"].asDouble(), art["pu"].asDouble())
            cta.partidas.add(p)
            opciones(cta, p, art.path("grupos").map { g ->
                mapOf("grupo" to g["grupo"].asText(), "titulo" to g["titulo"].asText(), "min" to g["min"].asInt(),
                    "max" to g["max"].asInt(), "condiciones" to g["condiciones"].asText(),
                    "articulos" to g["articulos"].map { o -> mapOf("nom" to o["nom"].asText(), "id_art" to o["id_art"].asInt(),
                        "cant" to 1.0, "monto" to o["monto"].asDouble(), "es_artmaestro" to 0) })
            })
        }
        "ventas.cuenta.agregarsubart" -> {
            val cta = cuenta(c["id_c"].asText())
            val padre = partida(cta, c["id_ca_padre"].asText())
            val op = articulos().flatMap { it.path("grupos").flatMap { g -> g["articulos"] } }
                .find { it["id_art"].asInt() == c["id_art"].asInt() } ?: throw Rechazo("Artículo no encontrado")
            val p = Partida("${++ultimoId}", padre.id, padre.nivel + 1, c["id_art"].asInt(), op["nom"].asText(),
                c["cant"].asDouble(), c["monto"].asDouble())
            cta.partidas.add(p)
            opciones(cta, p, listOf())
        }
        "ventas.cuenta.borrarpartidas" -> {
            val cta = cuenta(c["id_c"].asText())
            c["arts"].forEach { borrar(cta, partida(cta, it.asText())) }
            "ok"
        }
        "ventas.cuenta.cambiarnotausupartida" -> {
            partida(cuenta(c["id_c"].asText()), c["id_ca"].asText()).nota = c["nota"].asText()
            "ok"
        }
        "ventas.cuenta.cambiarcantidadgrupalpartidas" -> {
            val cta = cuenta(c["id_c"].asText())
            val grupo = c["id_ca_ar"].map { partida(cta, it.asText()) }
            val cant = c["nueva_cant"].asDouble()
            if (grupo.isEmpty() || cant <= 0) throw Rechazo("Cantidad no válida")
            grupo.drop(1).forEach { borrar(cta, it) }
            grupo[0].cant = cant
            "ok"
        }
        "ventas.tipospago.obtener" -> datos["tipospago"].map {
            mapOf("id_tip_pag" to it["id"].asInt(), "nom_tip_pag" to it["nom"].asText(), "tipo_tip_pag" to it["tipo"].asText(),
                "ref_tip_pag" to 0, "req_nom_tip_pag" to 0, "v_b_mos_nombr_tip_pag" to 1,
                "v_b_col_tip_pag" to it["color"].asText(), "v_b_col_txt_tip_pag" to it["color_txt"].asText(),
                "v_b_img_tip_pago" to "", "appag_tip_pag" to "", "extra_tip_pag" to "", "moneda_tip_pag" to "MXN",
                "tipo_cambio_tip_pag" to 1.0, "user_token_appag_trm" to "", "device_config_appag_trm" to "")
        }
        "ventas.cuenta.registrarpago" -> {
            val cta = cuenta(c["id_c"].asText())
            if (datos["tipospago"].none { it["id"].asInt() == c["id_tip_pag"].asInt() }) throw Rechazo("Tipo de pago desconocido")
            cta.pagado += c["monto"].asDouble()
            val cambio = cta.pagado - total(cta)
            if (cambio >= 0) cta.abierta = false
            mapOf("cambio" to maxOf(cambio, 0.0), "abrir_gaveta" to false)
        }
        else -> throw Rechazo("Método desconocido: $m")
    }

    private fun articulos() = datos["menu"].flatMap { it["sub"] }

    private fun btnMenu(n: JsonNode): Map<String, Any> = mapOf("nom" to n["nom"].asText(), "descr" to n.path("descr").asText(),
        "color_btn" to n.path("color_btn").asText(), "color_txt" to n.path("color_txt").asText(),
        "sub" to n.path("sub").map(::btnMenu), "id_art" to n.path("id_art").asInt(), "cant" to 1.0, "pu" to n.path("pu").asDouble())

    private fun cuenta(id: String) = cuentas[id]?.takeIf { it.abierta } ?: throw Rechazo("Cuenta no encontrada: $id")

    private fun partida(cta: Cuenta, id: String) = cta.partidas.find { it.id == id } ?: throw Rechazo("Partida no encontrada: $id")

    private fun hijos(cta: Cuenta, p: Partida) = cta.partidas.filter { it.padre == p.id }

    private fun borrar(cta: Cuenta, p: Partida) {
        hijos(cta, p).forEach { borrar(cta, it) }
        cta.partidas.remove(p)
    }

    private fun opciones(cta: Cuenta, p: Partida, grupos: List<Any>) = mapOf("id_c" to cta.id, "id_ca_padre" to p.id,
        "id_plano" to "", "nivel" to p.nivel, "gruposopciones" to grupos, "gruposnotas" to listOf<Any>())

    /** Amount of one unit of p, its sub-lines included. */
    private fun unitario(cta: Cuenta, p: Partida): Double = p.pu + hijos(cta, p).sumOf { it.cant * unitario(cta, it) }

    private fun total(cta: Cuenta) = cta.partidas.filter { it.padre == "" }.sumOf { it.cant * unitario(cta, it) }

    /** What makes two lines equal: article, note and sub-lines. */
    private fun firma(cta: Cuenta, p: Partida): String =
        "${p.idArt}|${p.nota}|${p.pu}[" + hijos(cta, p).joinToString(";") { "${it.cant}x" + firma(cta, it) } + "]"

    private fun art(cta: Cuenta, grupo: List<Partida>, ord: Int): Map<String, Any> {
        val p = grupo[0]
        val cant = grupo.sumOf { it.cant }
        return mapOf("id_ca" to grupo.joinToString(",") { it.id }, "nivel" to p.nivel, "stat" to "", "ord" to ord, "cant" to cant,
            "total" to cant * unitario(cta, p), "nom" to p.nom, "med" to "", "pu" to p.pu, "num_hijos" to hijos(cta, p).size,
            "art_ca" to p.idArt, "nota_ca" to p.nota, "fecha_ca" to cta.fecha.toLocalDate().toString(),
            "hora_ca" to cta.fecha.toLocalTime().withNano(0).toString(), "alias_usu" to "", "nom_mod_ord" to "",
            "subart" to hijos(cta, p).mapIndexed { i, h -> art(cta, listOf(h), i) }, "desc" to listOf<Any>())
    }

    private fun ticket(cta: Cuenta) = mapOf("cli_c" to "", "libre_c" to 0, "nom_c" to cta.nom, "ms_c" to 0, "nom_ms_c" to "",
        "fecha_a_c" to cta.fecha.toLocalDate().toString(), "hora_a_c" to cta.fecha.toLocalTime().withNano(0).toString(),
        "num_cli_c" to 1, "srvdom_c" to 0, "dsc_c" to 0.0, "srvex_c" to 0.0, "i_c" to 0.0, "i2_c" to 0.0, "tot_c" to total(cta),
        "nom_cli" to "", "nom_usu" to "", "c_art" to cta.partidas.filter { it.padre == "" }
            .groupBy { firma(cta, it) }.values.mapIndexed { i, g -> art(cta, g, i) })
}
