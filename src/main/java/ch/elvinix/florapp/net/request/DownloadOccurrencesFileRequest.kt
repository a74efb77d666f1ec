/*
 * Downloads the occurrences data file in two ways. The first `execute` makes a conditional request
 * using `If-Modified-Since`. It returns `NotModified` on HTTP 304, and otherwise returns a
 * temporary file with the server's last-modified date. The second `execute` writes into a given
 * file and reports percentage progress. For that it first asks for the uncompressed size through a
 * HEAD request. `executeForSize` makes two HEAD requests and compares the default content length
 * with the identity-encoded one.
 */
package ch.elvinix.florapp.net.request

import ch.elvinix.florapp.util.extension.copyTo
import ch.elvinix.florapp.util.extension.formatRFC1123Date
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date
import kotlin.io.copyTo
import kotlin.io.use

class DownloadOccurrencesFileRequest : CancellableRequest() {
    sealed class Result {
        object NotModified : Result()
        class Downloaded(val file: File, private val lastModification: Date) : Result()
    }

    class SizeInfo(val fileSize: Int, val downloadSize: Int, private val lastModified: Date)

    @Throws(IOException::class)
    fun execute(lastModification: Date?): Result {
        val request = setRequest(HttpRequest(OCCURRENCES_URL))
        lastModification?.let {
            request.headers["If-Modified-Since"] = it.formatRFC1123Date()
        }
        val response = request.execute()
        /**
         * Without a date no condition header is sent, so only a server-side 304 leads here.
         */
        if (response.status == 304) return Result.NotModified

        val tmpFile = File.createTempFile("occurrences", "ifo")
        /**
         * If copying fails, the partial temporary file is deleted before the error is rethrown, so
         * the caller never receives a half-written file.
         */
        try {
            FileOutputStream(tmpFile).use { stream ->
                response.stream.copyTo(stream)
            }
        } catch (e: Throwable) {
            tmpFile.delete()
            throw e
        }
        return Result.Downloaded(tmpFile, Date(response.lastModified))
    }

    @Throws(IOException::class)
    fun execute(file: File, progressListener: ((progress: Int) -> Unit)?) {
        // The size comes from a separate HEAD request made before the download starts.
        val fileSize = fileSize()
        val request = setRequest(HttpRequest(OCCURRENCES_URL))
        val response = request.execute()
        FileOutputStream(file).use { stream ->
            response.stream.copyTo(stream) {
                // This runs after each copied chunk, so cancellation is noticed between chunks.
                checkCanceled()
                // The percentage comes from bytes copied over the HEAD size. For example, 512 of
                // 2048 bytes gives 25.
                progressListener?.invoke((it * 100 / fileSize).toInt())
            }
        }
    }

    fun executeForSize(): SizeInfo {
        val request = HttpRequest(OCCURRENCES_URL)
        request.method = "HEAD"
        val response = request.execute()
        return SizeInfo(fileSize(), response.contentLength, Date(response.lastModified))
    }

    private fun fileSize(): Int {
        val request = HttpRequest(OCCURRENCES_URL)
        request.method = "HEAD"
        // Asking for identity encoding makes the reported length the uncompressed byte count,
        // which matches what ends up in the file.
        request.headers["Accept-Encoding"] = "identity"
        val response = request.execute()
        return response.contentLength
    }

    companion object {
        private const val OCCURRENCES_URL = "https://obs.elvinix.ch/download/atlas-18.ifo"
    }
}
