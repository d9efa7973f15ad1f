/*
 * Starts a JDK HttpServer on a loopback port before each test and decodes real calls to it with
 * fromCallOrError. The request path names the status code to answer with, and the body echoes the
 * Authorization header. A decoded value therefore shows both that the body was read and that the
 * token was sent as a bearer token.
 */
package com.cyvaro.kmm.core.net

import com.sun.net.httpserver.HttpServer
import io.ktor.client.plugins.ServerResponseException
import io.ktor.http.HttpMethod
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The services' call path: a real ktor call to a loopback server, its answer decoded by [fromCallOrError].
 */
@RunWith(RobolectricTestRunner::class)
class FromCallOrErrorTest {
    private lateinit var server: HttpServer
    private lateinit var base: String

    @Before
    fun start() {
        // Port 0 lets the system pick a free port, which is read back from server.address below.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // /<status> answers that status with the request's bearer token as the contents
        server.createContext("/") { exchange ->
            val token = exchange.requestHeaders.getFirst("Authorization").orEmpty()
            val bytes = """{"contents":"$token"}""".toByteArray()
            // The path after the slash is the status code; for example, /404 answers 404.
            exchange.sendResponseHeaders(exchange.requestURI.path.substring(1).toInt(), bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        base = "http://127.0.0.1:${server.address.port}"
    }

    @After
    fun stop() = server.stop(0)

    private fun call(status: Int) = runBlocking {
        TestDto.serializer().fromCallOrError { TCMCoreHttp.call(HttpMethod.Get, "$base/$status", "t0k") }
    }

    @Test
    fun successAndClientErrorBodiesDecode() {
        assertEquals(TestDto("Bearer t0k"), call(200))
        // A 4xx answer still yields the decoded body rather than an error.
        assertEquals(TestDto("Bearer t0k"), call(404))
    }

    @Test
    fun serverErrorIsThrown() {
        // A 5xx answer surfaces from the call as ktor's ServerResponseException.
        assertThrows(ServerResponseException::class.java) { call(503) }
    }
}
