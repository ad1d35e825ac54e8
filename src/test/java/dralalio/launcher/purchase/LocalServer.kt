/*
 * Serves canned HTTP answers on loopback for tests. One daemon thread accepts connections one at a
 * time, reads the request line and headers, then reads exactly Content-Length characters of body.
 * It records the body, calls answer with the path and body, and writes back that status and text
 * as JSON. Each connection is closed after one response. close() closes the listening socket,
 * which ends the loop.
 */
package dralalio.launcher.purchase

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList

/** A one-thread HTTP server on 127.0.0.1 answering each request with [answer] (status, body). */
class LocalServer(private val answer: (path: String, body: String) -> Pair<Int, String>) : AutoCloseable {
    /**
     * Port 0 lets the system pick a free port; url() reads the actual port back. The backlog is
     * 10.
     */
    private val socket = ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"))
    /**
     * Written by the server thread and read by test threads, hence a copy-on-write list.
     */
    val requests = CopyOnWriteArrayList<String>()
    fun url(path: String) = "http://127.0.0.1:${socket.localPort}$path"

    /**
     * Runs as a daemon so a server left open cannot keep the JVM alive.
     */
    init {
        Thread {
            while (!socket.isClosed) {
                try {
                    socket.accept().use { client ->
                        client.soTimeout = 5000
                        val reader = BufferedReader(InputStreamReader(client.getInputStream()))
                        // The request line "POST /login HTTP/1.1" splits to "/login" at index 1.
                        val path = reader.readLine().split(" ")[1]
                        var length = 0
                        while (true) {
                            val line = reader.readLine() ?: break
                            if (line.isEmpty()) break
                            // The match ignores case, and substring(15) drops the 15-character
                            // header name, so "Content-Length: 42" gives 42. Without the header,
                            // length stays 0 and the body is empty.
                            if (line.startsWith("Content-Length:", true)) length = line.substring(15).trim().toInt()
                        }
                        // read may return fewer characters than asked for, so it loops until
                        // length characters have arrived.
                        val body = CharArray(length).also { var n = 0; while (n < length) n += reader.read(it, n, length - n) }
                        requests += String(body)
                        val (code, text) = answer(path, String(body))
                        val bytes = text.toByteArray()
                        // Content-Length counts the encoded bytes of text. Connection: close
                        // matches the socket being closed after this one reply.
                        client.getOutputStream().write(("HTTP/1.1 $code X\r\nContent-Type: application/json\r\n" +
                            "Content-Length: ${bytes.size}\r\nConnection: close\r\n\r\n").toByteArray() + bytes)
                    }
                } catch (e: Exception) {
                    // closed, or a client gave up
                }
            }
        }.apply { isDaemon = true }.start()
    }

    /**
     * Closing makes the blocked accept() throw; that exception is caught and ends the loop.
     */
    override fun close() = socket.close()
}
