/*
 * Wraps one HttpURLConnection call. Callers set method, headers and either body or bodyWriter,
 * then call execute, which returns an HttpResponse for a status below 400 and maps higher statuses
 * to HttpException subclasses. On a 401, execute asks the CredentialsProvider to refresh and, if
 * that succeeds, runs the whole request once more. cancel may come from another thread: it sets
 * the volatile flag and disconnects the connection held during executeRequest, so the failure that
 * follows is rethrown as CanceledException. An unknown host becomes ServerUnavailableException or
 * ConnectionUnavailableException, depending on whether a network is available.
 */
package ch.elvinix.florapp.net.request

import android.os.Build

import ch.elvinix.florapp.Application
import ch.elvinix.florapp.Flavor
import ch.elvinix.florapp.net.request.exception.BadRequestException
import ch.elvinix.florapp.net.request.exception.CanceledException
import ch.elvinix.florapp.net.request.exception.ConnectionUnavailableException
import ch.elvinix.florapp.net.request.exception.ForbiddenException
import ch.elvinix.florapp.net.request.exception.HttpException
import ch.elvinix.florapp.net.request.exception.InternalServerErrorException
import ch.elvinix.florapp.net.request.exception.NotFoundException
import ch.elvinix.florapp.net.request.exception.ServerUnavailableException
import ch.elvinix.florapp.net.request.exception.UnauthorizedException
import ch.elvinix.florapp.net.user.CredentialsProvider
import ch.elvinix.florapp.util.NetworkUtils
import ch.elvinix.florapp.util.extension.trimToNull

import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.zip.GZIPOutputStream

class HttpRequest constructor (
    private val url: URL,
    private val credentials: CredentialsProvider? = null
) {
    constructor(url: String, credentials: CredentialsProvider? = null)
        : this(URL(url), credentials)

    var method: String = "GET"
    var contentType: String = "application/json"
    val headers: MutableMap<String, String> = HashMap()
    /**
     * body and bodyWriter exclude each other, and executeRequest fails its check when both are
     * set.
     */
    var body: String? = null
    var bodyWriter: ((OutputStream) -> Unit)? = null
    /**
     * Only a string body is compressed, and output from bodyWriter is sent as written.
     */
    var gzipBody: Boolean = false

    @Volatile private var canceled = false
    /**
     * Set only while executeRequest runs, so cancel has something to disconnect.
     */
    private var connection: HttpURLConnection? = null

    companion object {
        private const val API_BASE = "https://missions.example"

        fun missionsUrl(path: String): String {
            return API_BASE + path
        }

        /**
         * The server setting: when the system property florapp.server is set (for example
         * "http://127.0.0.1:8787"), the URL's scheme, host and port are swapped for it; path and
         * query stay. Without it the URL stands.
         */
        fun serverUrl(url: URL): URL {
            val server = System.getProperty("florapp.server")?.trimToNull() ?: return url
            val base = URL(server)
            return URL(base.protocol, base.host, base.port, url.file)
        }
    }

    fun cancel() {
        canceled = true
        connection?.disconnect()
    }

    @Throws(HttpException::class, IOException::class)
    fun execute(): HttpResponse {
        try {
            return executeRequest()
        }
        catch (e: UnauthorizedException) {
            // Only one retry is made, because the second executeRequest sits outside the try, so a
            // repeated 401 propagates.
            if (credentials == null || !credentials.refreshCredentials()) {
                throw e
            }

            return executeRequest()
        }
    }

    @Throws(HttpException::class, IOException::class)
    private fun executeRequest(): HttpResponse {
        check(body == null || bodyWriter == null) {
            "Using both body and bodyWriter is not allowed" }

        // serverUrl is applied on every attempt, so the retry after a refresh also honours the
        // property.
        val connection = serverUrl(url).openConnection() as HttpURLConnection
        try {
            this.connection = connection
            connection.requestMethod = method
            // Timeouts are in milliseconds: 10 s to connect and 60 s to read.
            connection.connectTimeout = 10_000
            connection.readTimeout = 60_000
            connection.setRequestProperty("User-Agent", userAgent())
            connection.setRequestProperty("Accept-Encoding", "gzip")

            // authorization is read on each attempt, so the retry sends whatever value the
            // provider holds after refreshCredentials.
            credentials?.authorization?.let {
                connection.setRequestProperty("Authorization", it)
            }

            // Custom headers come after the defaults and can replace User-Agent, Accept-Encoding
            // or Authorization, but Content-Type is set again below when a body is sent.
            for ((key, value) in headers)
                connection.setRequestProperty(key, value)

            body?.let {
                var bytes = it.toByteArray()
                if (gzipBody) {
                    // The GZIPOutputStream is closed before toByteArray, so the gzip trailer is
                    // part of the compared bytes.
                    val gzipped = ByteArrayOutputStream().use {
                        req -> GZIPOutputStream(req).use { gzip ->
                            gzip.write(bytes)
                            gzip.flush()
                        }
                        req.toByteArray()
                    }
                    // Only send compressed when it is actually smaller
                    if (gzipped.size < bytes.size) {
                        bytes = gzipped
                        connection.setRequestProperty("Content-Encoding", "gzip")
                    }
                }

                connection.setRequestProperty("Content-Type", contentType)
                connection.doOutput = true
                connection.outputStream.use { out -> out.write(bytes) }

                // For a string body only the method and URL are logged, after it is written.
                // Output from bodyWriter is never logged.
                FirebaseCrashlytics.getInstance().log("$method $url")
            }

            bodyWriter?.let {
                connection.setRequestProperty("Content-Type", contentType)
                connection.doOutput = true
                connection.outputStream.use { out -> it(out) }
            }

            // This is checked after the body is written and before the status is read, so a cancel
            // during upload stops here.
            checkCanceled()
            checkHttpError(connection)

            return HttpResponse(connection)
        }
        catch (e: UnknownHostException) {
            throw if (NetworkUtils.isNetworkAvailable(Application.instance))
                ServerUnavailableException()
            else
                ConnectionUnavailableException()
        }
        catch (e: Exception) {
            // Any other failure, including HttpExceptions from checkHttpError, is replaced by
            // CanceledException once cancel was called.
            throw if (canceled)
                CanceledException()
            else
                e
        }
        finally {
            // Cleared on every exit, so cancel after execute returns no longer disconnects the
            // connection the HttpResponse still reads from.
            this.connection = null
        }
    }

    private fun checkCanceled() {
        if (canceled)
            throw CanceledException()
    }

    @Throws(HttpException::class, IOException::class)
    private fun checkHttpError(connection: HttpURLConnection) {
        // Reading responseCode waits for the server's reply, and any status below 400 counts as
        // success.
        val status = connection.responseCode
        if (status < 400)
            return

        FirebaseCrashlytics.getInstance().log("STATUS $status ($url)")
        // The error body is read and trimmed, a blank body becomes null, and the text is passed to
        // the 400, 500 and generic exceptions.
        val text = connection.errorStream?.bufferedReader()?.use { r -> r.readText() }?.trimToNull()
        text?.let { FirebaseCrashlytics.getInstance().log(it) }
        when (status) {
            400 -> throw BadRequestException(text)
            401 -> throw UnauthorizedException()
            403 -> throw ForbiddenException()
            404 -> throw NotFoundException()
            500 -> throw InternalServerErrorException(text)
            else -> throw HttpException(status, text)
        }
    }

    /**
     * Builds a string of the form appName/version (Android release).
     */
    private fun userAgent(): String {
        return String.format("${Flavor.appName}/%s (Android %s)",
                "3.2.1", Build.VERSION.RELEASE)
    }

}
