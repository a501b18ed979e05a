/*
 * Scans the IPv4 networks of the device's active interfaces for hosts that accept a connection on
 * puerto. Buscar_servidores starts one background probe per address, waits a fixed 15 seconds,
 * then returns the hosts that answered by then. Probe threads append to a shared list under that
 * list's own lock.
 */
package com.syredor.eosautsrv.__nucleo

import android.util.Log
import com.syredor.eosautsrv.MainActivity.Companion.TAG_DEBUG
import java.net.Inet6Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.util.Collections

class EscanearRed (val puerto: Int) {
    companion object {
        const val LOCALHOST ="127.0.0.1"
    }

    private var serv_encontrados = ArrayList<String>()

    fun Buscar_servidores() :ArrayList<String> {
        val interfaces = Collections.list(NetworkInterface.getNetworkInterfaces())

        for (intf in interfaces) {
            if (intf.isUp) {
                for (addr in intf.inetAddresses) {
                    if (!(addr is Inet6Address)) {
                        val sAddr = addr.toString()

                        // --- Extraer la dirección

                        val direccion = sAddr.substring(1)
                        if (direccion == LOCALHOST)
                            continue

                        val ubic = addr.address
                        Log.d(TAG_DEBUG, " ---- IP: " + addr.hostAddress + " , " + addr.address)
                        for (i in 1..254) {
                            // The same array is rewritten on each pass, and Ping builds its
                            // InetAddress from it before starting the thread.
                            ubic[3] = i.toByte()
                            Ping(ubic, 8000)
                        }
                    }
                }
            }
        }

        Thread.sleep(15000)
        // A copy, so probes that answer late can't change the list while the caller reads it.
        return synchronized(serv_encontrados) { ArrayList(serv_encontrados) }
    }

    fun Ping(ip: ByteArray, timeout: Int) {
        val ubic = InetAddress.getByAddress(ip)
        Thread(Runnable {
            try {
                val host_ip = ubic.toString()
                val sock = Pet(host_ip.substring(1), puerto)
                sock.Conectar()
                sock.Desconectar()

                // Reached only if Conectar and Desconectar return without throwing; any exception
                // drops the address silently.
                synchronized(serv_encontrados) { serv_encontrados.add(host_ip.substring(1)) }
            } catch (e: Exception) {
            }
        }).start()
    }
}
