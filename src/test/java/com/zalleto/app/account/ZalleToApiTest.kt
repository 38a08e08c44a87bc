/*
 * Tests ZalleToApi's error mapping and its base URL rules. errorFor starts a throwaway HttpServer
 * on the loopback address that gives every request one fixed response. It points a client at that
 * server, calls me and returns the ApiException the call raises. The other two tests need no
 * server: they check which URLs construction accepts and how a client with a blank URL fails.
 */
package com.zalleto.app.account

import com.sun.net.httpserver.HttpServer
import com.zalleto.app.data.ApiException
import com.zalleto.app.data.ZalleToApi
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class ZalleToApiTest {
    private val loopback = InetAddress.getLoopbackAddress()

    /** The error a call gets from a server that answers every request with [status] and [body]. */
    private fun errorFor(status: Int, body: String): ApiException {
        // Port 0 lets the system pick a free port, which is read back from server.address when
        // building the URL.
        val server = HttpServer.create(InetSocketAddress(loopback, 0), 0)
        server.createContext("/") { ex ->
            val bytes = body.toByteArray()
            // A length of -1 tells HttpServer there is no body, since 0 would mean chunked
            // encoding.
            ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            ex.responseBody.write(bytes)
            ex.close()
        }
        server.start()
        try {
            val api = ZalleToApi("http://${loopback.hostAddress}:${server.address.port}/")
            // runBlocking lets the suspend call run inside the plain lambda that assertThrows
            // expects.
            return assertThrows(ApiException::class.java) { runBlocking { api.me("token") } }
        } finally {
            // Runs even when the assertion fails, so no server is left listening between cases.
            server.stop(0)
        }
    }

    @Test
    fun errorsCarryTheServersDetailOrElseTheStatus() {
        // A JSON detail field becomes the message, while the status stays available on the
        // exception.
        errorFor(409, """{"detail":"Already a member"}""").let { assertEquals(409, it.status); assertEquals("Already a member", it.message) }
        // An empty body, and on the next line an empty detail, both fall back to the text HTTP
        // followed by the status.
        assertEquals("HTTP 500", errorFor(500, "").message)
        assertEquals("HTTP 403", errorFor(403, """{"detail":""}""").message)
    }

    @Test
    fun blankUrlBuildsButEveryCallFails() {
        // A blank URL still constructs, but reports itself as not configured.
        val api = ZalleToApi("  ")
        assertFalse(api.isConfigured)
        // The failure is a plain IOException rather than an ApiException, and its message names
        // the zalletoApiBaseUrl setting.
        val error = assertThrows(IOException::class.java) { runBlocking { api.login("anna@example.de", "x") } }
        assertFalse(error is ApiException)
        assertTrue(error.message!!.contains("zalletoApiBaseUrl"))
    }

    @Test
    fun plainHttpOnlyForThisMachine() {
        // Plain http is refused for remote hosts, including names that only begin with localhost
        // or the loopback address, and other schemes are refused outright.
        listOf("http://example.org", "http://localhost.example.org", "http://${loopback.hostAddress}.example.org", "ftp://localhost").forEach {
            assertThrows(it, IllegalArgumentException::class.java) { ZalleToApi(it) }
        }
        // https is accepted for any host, and http only for localhost or the loopback address.
        listOf("https://example.org", "http://localhost:8787", "http://${loopback.hostAddress}:8787").forEach {
            assertTrue(it, ZalleToApi(it).isConfigured)
        }
    }
}
