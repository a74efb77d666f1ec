/*
 * Downloads a mission overlay with credentials into a destination file. After each chunk it checks
 * for cancellation and reports both the bytes added since the last callback and the running total.
 */
package ch.elvinix.florapp.net.request

import ch.elvinix.florapp.net.user.CredentialsProvider
import ch.elvinix.florapp.util.extension.copyTo
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.io.use

class DownloadOverlayRequest(private val credentialsProvider: CredentialsProvider) : CancellableRequest() {
    @Throws(IOException::class)
    fun execute(missionToken: String, destinationFile: File, progressListener: ((progress: Int, progressCount: Long) -> Unit)?) {
        val url = HttpRequest.missionsUrl("/missions/overlays/$missionToken")
        val response = setRequest(HttpRequest(url, credentialsProvider))
            .execute()
        FileOutputStream(destinationFile).use { stream ->
            var bytesCopied = 0L
            response.stream.copyTo(stream) {
                checkCanceled()
                // With callbacks at totals of 4096 and then 8192, the listener receives (4096,
                // 4096) and then (4096, 8192).
                val delta = it - bytesCopied
                progressListener?.invoke(delta.toInt(), it)
                bytesCopied = it
            }
        }
    }
}
