/*
 * Exercises HttpHelper and RemoteEventLogger against an in-process HTTP server bound to a
 * system-chosen loopback port. The server queues each request it receives in seen and, unless the
 * path selects another answer, echoes back the method and the body. A test can therefore check
 * what was sent by reading the queue and what arrived by reading the response. JUnit builds a new
 * instance, and with it a new server, for each test, and the server is stopped after the test.
 */
package com.minolin.tapsdk.utils

import com.minolin.tapsdk.MinoLin
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.InetSocketAddress
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPOutputStream
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HttpHelperTest {
    /** One request as the server saw it. */
    data class Seen(val method: String, val path: String, val headers: Map<String, String>, val body: String)

    /**
     * A blocking queue because the handler runs on the server's pool threads; take() waits until a
     * request has been recorded.
     */
    private val seen = LinkedBlockingQueue<Seen>()

    /** A local server: /gzip answers gzipped, /fail with 500, /slow after 2 s, /text [text]; the rest echo. */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        /**
         * A cached pool lets the two-second /slow handler hold one thread without stalling other
         * requests.
         */
        executor = Executors.newCachedThreadPool()
        createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val path = exchange.requestURI.path
            // HttpServer normalises header names to an upper-case first letter and lower-case
            // rest, which is why the tests look up "Accept-encoding" and "X-api-token"; only the
            // first value of a repeated header is kept.
            seen += Seen(exchange.requestMethod, path, exchange.requestHeaders.mapValues { it.value.first() }, body)
            // The default echo is the method, a space and the body, for example "PUT p"; an empty
            // body leaves the trailing space.
            var reply = "${exchange.requestMethod} $body".toByteArray()
            when (path) {
                "/gzip" -> {
                    // use closes the gzip stream, writing its trailer, before the bytes are taken
                    // out of the buffer.
                    reply = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write("zipped".toByteArray()) } }.toByteArray()
                    exchange.responseHeaders.add("Content-Encoding", "gzip")
                }
                "/slow" -> Thread.sleep(2000)
                "/text" -> reply = text.toByteArray()
            }
            // The reply body is written even for the 500 status, with its exact length declared up
            // front.
            exchange.sendResponseHeaders(if (path == "/fail") 500 else 200, reply.size.toLong())
            exchange.responseBody.use { it.write(reply) }
        }
        start()
    }
    /**
     * text is declared below the server but is read only when a /text request arrives, by which
     * time it is set.
     */
    private val base = "http://127.0.0.1:${server.address.port}"
    /** Two-byte characters that cross the reader's 8192-byte chunks. */
    private val text = "a" + "é".repeat(10000)

    @After
    fun stop() = server.stop(0)

    @Test
    fun getAsksForGzipUnzipsTheAnswerAndSendsExtraHeaders() {
        val response = HttpHelper("$base/gzip", mutableMapOf("X-Api-Token" to "token")).get()
        assertEquals(200, response.httpResponseCode)
        assertEquals("zipped", response.response)
        val request = seen.take()
        assertEquals("gzip", request.headers["Accept-encoding"])
        assertEquals("token", request.headers["X-api-token"])
        assertEquals("zipped", HttpHelper("$base/gzip").getString())
        // Worked case: "a" plus 10000 two-byte "é" is 20001 bytes, and the first 8192 bytes end
        // after the first byte of a character. A decoder that treated each chunk alone would split
        // that character, so equality shows the text is decoded across chunk boundaries.
        assertEquals(text, HttpHelper("$base/text").getString())
    }

    @Test
    fun postSendsFormAndJsonBodiesPutAndDeleteTheirMethods() {
        // The form map is encoded with a space as '+' and pairs joined by '&', in map order.
        assertEquals("POST a=1+2&b=x", HttpHelper(base).post(mapOf("a" to "1 2", "b" to "x")).response)
        // The request taken here is the form post, the first one queued in this test.
        assertEquals("application/json", seen.take().headers["Content-type"])
        assertEquals("POST {\"k\":\"é\"}", HttpHelper(base).post("{\"k\":\"é\"}").response)
        assertEquals("PUT p", HttpHelper(base).put("p").response)
        // The bytes handed to delete never reach the server, whose echo shows an empty body.
        val delete = HttpHelper(base).delete("never sent".toByteArray())
        assertEquals("DELETE ", delete.response)
        assertEquals(200, delete.httpResponseCode)
    }

    @Test
    fun errorStatusesAndTimeoutsThrow() {
        assertThrows(IOException::class.java) { HttpHelper("$base/fail").getString() }
        assertThrows(IOException::class.java) { HttpHelper("$base/fail").post("x") }
        // A timeout argument of 1 runs out before the reply, which is held back two seconds.
        assertThrows(IOException::class.java) { HttpHelper("$base/slow", 1).get() }
    }

    @Test
    fun remoteEventLoggerPostsTheEventWithTheSdkHeaders() {
        // The endpoint is a writable static, pointed at the local server so the logged event can
        // be inspected.
        RemoteEventLogger.PROD_EVENT_END_POINT = "$base/events"
        MinoLin.headers["X-Api-Token"] = "token"
        // Arguments map to the JSON fields asserted below: level, platform type, tag, message with
        // the throwable appended, category and category detail.
        RemoteEventLogger.postEvent(4, "sdk", "Test.origin", "it failed", IllegalStateException("boom"), "orca_revive", "revive_attempt")
        // poll waits at most ten seconds instead of blocking forever, and !! fails the test if no
        // request arrived.
        val request = seen.poll(10, TimeUnit.SECONDS)!!
        val event = JSONObject(request.body)
        assertEquals("/events", request.path)
        assertEquals("token", request.headers["X-api-token"])
        assertEquals(4, event.getInt("log_level"))
        assertEquals("sdk", event.getString("platform_type"))
        assertEquals("Test.origin", event.getString("tag"))
        assertTrue(event.getString("message").startsWith("it failed"))
        assertTrue(event.getString("message").contains("IllegalStateException: boom"))
        assertEquals("orca_revive", event.getString("log_category"))
        assertEquals("revive_attempt", event.getString("log_category_detail"))
    }
}
