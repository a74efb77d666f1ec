/*
 * Reads the result of a connection that HttpRequest has already run. status, headers, lastModified
 * and contentLength come straight from the connection, while stream picks the success or error
 * stream and unwraps gzip. bodyText reads stream once and caches the text for later reads.
 */
package ch.elvinix.florapp.net.request

import ch.elvinix.florapp.util.extension.readTextAndClose

import java.io.InputStream
import java.net.HttpURLConnection
import java.util.zip.GZIPInputStream

class HttpResponse(private val connection: HttpURLConnection) {

    private var internalBodyText: String? = null

    val status: Int
        get() = connection.responseCode

    val headers = Headers(connection)

    val bodyText: String
        get() {
            // The first read consumes and closes the stream, and later calls return the cached
            // string.
            if (internalBodyText == null) {
                internalBodyText = stream.readTextAndClose()
            }

            return internalBodyText!!
        }

    val stream: InputStream
        get() {
            // Codes from 400 up use errorStream, the same cutoff checkHttpError uses.
            val inputStream = if (connection.responseCode < 400)
                connection.inputStream
            else
                connection.errorStream

            // Handling gzip compression (or not)
            return if (connection.contentEncoding == "gzip")
                GZIPInputStream(inputStream)
            else
                inputStream
        }

    val lastModified: Long
        get() = connection.lastModified

    val contentLength: Int
        get() = connection.contentLength

    class Headers(private val connection: HttpURLConnection) {
        operator fun get(name: String): String? {
            return connection.getHeaderField(name)
        }
    }

}
