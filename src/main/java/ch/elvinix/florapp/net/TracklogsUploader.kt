/*
 * Uploads each unsynchronized tracklog after reloading its full record by id, then marks the
 * listed entry synchronized and saves it. Entries without an id, or whose record is not found, are
 * skipped, and an exception from an upload ends the loop before that entry is marked.
 */
package ch.elvinix.florapp.net

import android.content.Context
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.net.request.UploadTracklogRequest

class TracklogsUploader {
    fun upload(context: Context) {
        val domainService = DependencyProvider.domainService(context)
        val credentialsProvider = DependencyProvider.credentialsProvider(context)

        val tracklogs = domainService.unsynchronizedTracklogs()
        for (tracklog in tracklogs) {
            val tl = tracklog.id?.let { domainService.tracklog(it) }
            if (tl != null) {
                UploadTracklogRequest(credentialsProvider).execute(tl)
                tracklog.synchronized = true
                domainService.saveTracklog(tracklog)
            }
        }
    }
}
