/*
 * Sends blocking GET, POST, PUT and DELETE requests over HttpURLConnection to a single URL that is
 * fixed at construction, with an optional timeout or extra headers. Every request opens a fresh
 * connection through openConnection, then applies assignCommonAttributes and setExtraHeaders
 * before any body is written or any response is read. GET paths ask for gzip and read raw bytes
 * through getString(InputStream), while body-sending paths go through postData, which reads the
 * reply line by line. Results come back either as a plain string or as an HttpResponse that pairs
 * the status code with the body.
 */
package com.minolin.tapsdk.utils

import com.google.firebase.perf.network.FirebasePerfUrlConnection

import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.net.URLConnection
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.util.zip.GZIPInputStream

/**
 * Retrieves/posts content from a URL according to defined parameters. Methods in this class are
 * blocking so should be called in a coroutine to avoid locking the main UI thread.
 *
 * @param urlString the url to be retrieved/posted to.
 * @constructor used to make request with common default parameters.
 */
internal class HttpHelper @Throws(MalformedURLException::class) constructor(urlString: String) {
    /**
     * Set only by the headers constructor; null means no extra headers are added.
     */
    private var extraHeaders: MutableMap<String, String>? = null
    private val url: URL
    /**
     * In seconds; the default of 0 makes assignCommonAttributes use 30-second timeouts.
     */
    private var timeout = 0
    /**
     * Filled after a request completes, with the connection's status code and the decoded body
     * text.
     */
    class HttpResponse {
        var httpResponseCode = 0
        var response: String? = null
        override fun toString(): String =
            "httpResponseCode: $httpResponseCode  response: $response"
    }

    /**
     * @param urlString the url to be retrieved/posted to.
     * @param timeout the number of seconds to attempt to get through in a connection.
     * @constructor used to make request with specified timeout
     */
    @Throws(MalformedURLException::class)
    constructor(urlString: String, timeout: Int) : this(urlString) {
        this.timeout = timeout
    }

    /**
     * @param urlString the url to be retrieved/posted to.
     * @param headers The extra headers to be used to include in the connection.
     * @constructor used to make request with include headers.
     */
    @Throws(MalformedURLException::class)
    constructor(urlString: String, headers: MutableMap<String, String>?) : this(urlString) {
        this.extraHeaders = headers
    }

    /**
     * A null connection is ignored. A positive timeout in seconds is scaled to milliseconds for
     * both connect and read, so timeout 10 gives 10000 ms; zero or a negative value falls back to
     * 30000 ms.
     */
    private fun assignCommonAttributes(urlConnection: URLConnection?, doInput: Boolean, doOutput: Boolean) {
        urlConnection?.run {
            useCaches = false
            setDoInput(doInput)
            setDoOutput(doOutput)
            if (timeout > 0) {
                connectTimeout = timeout * 1000
                readTimeout = timeout * 1000
            } else {
                connectTimeout = 30000
                readTimeout = 30000
            }
        }
    }

    /**
     * Checks headers from the server response to see whether the response is gzipped, in which
     * case it is read through GZIPInputStream.
     */
    private fun isResponseGzip(urlConnection: URLConnection): Boolean {
        // Scans every header, and answers true as soon as a Content-Encoding value contains the
        // text "gzip"; each header it passes is also sent to the internal logger.
        val headers = urlConnection.headerFields
        for (key in headers.keys) {
            for (value in headers[key]!!) {
                LogUtils.internal(TAG, "response header: $key / $value")
                if ("Content-Encoding".equals(key, ignoreCase = true) && value.contains("gzip")) {
                    LogUtils.internal(TAG, "Response contains gzip: $value")
                    return true
                }
            }
        }
        return false
    }

    /**
     * @return the response string from get request to instantiating url.
     */
    @Throws(IOException::class)
    fun getString(): String {
        // Both are declared outside the try so that the catch can disconnect and the finally can
        // close the stream.
        var urlConnection: HttpURLConnection? = null
        var inStream: InputStream? = null
        try {
            urlConnection = openConnection() as HttpURLConnection
            assignCommonAttributes(urlConnection, doInput = true, doOutput = false)
            urlConnection.requestMethod = GET
            setExtraHeaders(urlConnection)
            // Advertises gzip so the server may compress; isResponseGzip then decides whether to
            // unwrap the body.
            urlConnection.setRequestProperty("Accept-Encoding", "gzip")
            // Reading inputStream sends the request; an HTTP error status surfaces here as an
            // IOException, which the catch rethrows after disconnecting.
            val input = urlConnection.inputStream
            inStream = input
            return getString(if (isResponseGzip(urlConnection)) {
                GZIPInputStream(input)
            } else {
                input
            })
        } catch (e: IOException) {
            urlConnection?.disconnect()
            throw e
        } finally {
            try {
                // Closing is best effort: a failure is only logged internally and never replaces
                // the result or the original exception.
                inStream?.close()
            } catch (e: Exception) {
                LogUtils.internal(TAG, "getString exception: $e")
            }
        }
    }

    /**
     * @return the response code and string from get request to instantiating url.
     */
    @Throws(IOException::class)
    fun get(): HttpResponse {
        var urlConnection: HttpURLConnection? = null
        var inStream: InputStream? = null
        try {
            urlConnection = openConnection() as HttpURLConnection
            assignCommonAttributes(urlConnection, doInput = true, doOutput = false)
            urlConnection.requestMethod = GET
            setExtraHeaders(urlConnection)
            urlConnection.setRequestProperty("Accept-Encoding", "gzip")
            val input = urlConnection.inputStream
            inStream = input
            val responseString = getString(if (isResponseGzip(urlConnection)) {
                GZIPInputStream(input)
            } else {
                input
            })
            val httpResponse = HttpResponse()
            httpResponse.response = responseString
            // The status code is read after the body, so only statuses that passed the inputStream
            // read are recorded; error statuses have already thrown.
            httpResponse.httpResponseCode = urlConnection.responseCode
            return httpResponse
        } catch (e: IOException) {
            urlConnection?.disconnect()
            throw e
        } finally {
            try {
                inStream?.close()
            } catch (e: Exception) {
                LogUtils.internal(TAG, "getString() $e")
            }
        }
    }

    /**
     * Reads the whole stream through a UTF-8 reader in 8192-char chunks and appends them, so a
     * character split across two reads is decoded whole. It then closes the stream itself and
     * ignores close failures, so the caller's finally performs a second close.
     */
    @Throws(IOException::class)
    private fun getString(inputStream: InputStream): String = StringBuilder(BUFFERED_READER_SIZE).run {
        val reader = InputStreamReader(inputStream, StandardCharsets.UTF_8)
        val buffer = CharArray(BUFFERED_READER_SIZE)
        while (true) {
            val read = reader.read(buffer)
            if (read == -1) break
            append(buffer, 0, read)
        }
        try {
            inputStream.close()
        } catch (t: Throwable) {
            // ignored
        }
        toString()
    }

    /**
     * @param formParams the key-value pairs to post to The url.
     * @return the response string from post to specified url.
     * @throws IOException if any failure happens during connection, communication.
     */
    @Throws(IOException::class)
    fun post(formParams: Map<String, String>?): HttpResponse {
        // Builds key=value pairs joined by '&', with each side URL-encoded as UTF-8; for example,
        // {a: "1 2", b: "x"} becomes a=1+2&b=x. A null or empty map sends an empty body.
        val postData = StringBuilder()
        formParams?.let { params ->
            for (key in params.keys) {
                postData.apply {
                    append(URLEncoder.encode(key, UTF8))
                    append('=')
                    append(URLEncoder.encode(params[key], UTF8))
                    append('&')
                }
            }
            if (postData.isNotEmpty()) {
                // Removes the trailing '&' left after the last pair.
                postData.deleteCharAt(postData.length - 1)
            }
        }
        return postData(postData.toString().toByteArray(StandardCharsets.UTF_8), POST)
    }

    /**
     * @param payload to used to create the payload.
     * @return the response string from post to specified url.
     * @throws IOException if any failure happens during connection, communication.
     */
    @Throws(IOException::class)
    fun post(payload: String): HttpResponse {
        // The string is encoded as UTF-8 and sent as the POST body.
        return postData(payload.toByteArray(StandardCharsets.UTF_8), POST)
    }

    /**
     * @param payload to used to create the payload.
     * @return the response string from put to specified url.
     * @throws IOException if any failure happens during connection, communication.
     */
    @Throws(IOException::class)
    fun put(payload: String): HttpResponse {
        return postData(payload.toByteArray(StandardCharsets.UTF_8), PUT)
    }

    /**
     * @param data to used to create the payload.
     * @return the response string from delete data.
     * @throws IOException if any failure happens during connection, communication.
     */
    @Throws(IOException::class)
    fun delete(data: ByteArray): HttpResponse {
        // postData skips writing for DELETE, so these bytes are never sent.
        return postData(data, DELETE)
    }

    /**
     * Each call opens a new connection and passes it through FirebasePerfUrlConnection.instrument
     * so Firebase Performance Monitoring records the request.
     */
    @Throws(IOException::class)
    private fun openConnection(): URLConnection =
        FirebasePerfUrlConnection.instrument(url.openConnection()) as URLConnection

    /**
     * Request properties must be set before the connection connects, which is why every caller
     * runs this before touching either stream.
     */
    private fun setExtraHeaders(urlConnection: URLConnection?) {
        extraHeaders?.run {
            for (key in keys) {
                urlConnection?.let {
                    it.setRequestProperty(key, get(key))
                    LogUtils.internal(TAG, "set header: $key / ${get(key)}")
                }
            }
        }
    }

    @Throws(IOException::class)
    private fun postData(data: ByteArray?, httpMethod: String): HttpResponse {
        val urlConnection = openConnection()
        assignCommonAttributes(urlConnection, doInput = true, doOutput = httpMethod != DELETE)

        (urlConnection as HttpURLConnection).requestMethod = httpMethod
        setExtraHeaders(urlConnection)
        // Set after the extra headers, so this Content-Type replaces any Content-Type the caller
        // supplied.
        urlConnection.setRequestProperty("Content-Type", "application/json")

        var reader: BufferedReader? = null
        var out: BufferedOutputStream? = null
        try {
            if (httpMethod != DELETE) {
                // getOutputStream connects and sends the headers; the body is flushed and the
                // stream closed before any read, so the request is complete first.
                out = BufferedOutputStream(urlConnection.getOutputStream())
                out.write(data)
                out.flush()
                out.close()
            }

            reader = BufferedReader(
                InputStreamReader(
                    if (isResponseGzip(urlConnection)) {
                        GZIPInputStream(urlConnection.getInputStream())
                    } else {
                        urlConnection.getInputStream()
                    },
                    StandardCharsets.UTF_8
                ),
                BUFFERED_READER_SIZE
            )

            // readLine strips line terminators, so a multi-line body comes back joined without
            // newlines.
            StringBuilder().run {
                var line: String?
                while (reader.readLine().also { line = it } != null) {
                    append(line)
                }
                reader.close()
                return HttpResponse().apply {
                    response = this@run.toString()
                    httpResponseCode = urlConnection.responseCode
                }
            }
        } finally {
            try {
                reader?.close()
            } catch (ignored: IOException) {
            }
            try {
                out?.close()
            } catch (ignored: IOException) {
            }
        }
    }

    /**
     * Runs during primary construction, so a malformed string throws MalformedURLException before
     * any secondary constructor body sets a timeout or headers.
     */
    init {
        url = URL(urlString)
    }

    companion object {
        private const val TAG = "HttpHelper"
        /**
         * Serves as the initial StringBuilder capacity, the chunk size in getString, and the
         * BufferedReader buffer size in postData.
         */
        private const val BUFFERED_READER_SIZE = 8192
        private const val UTF8 = "UTF-8"
        private const val GET = "GET"
        private const val POST = "POST"
        private const val PUT = "PUT"
        private const val DELETE = "DELETE"
    }
}
