/*
 * Downloads the overlay image of every stored mission overlay that has no local file, one at a
 * time into a temporary file that is then copied to the overlay manager's location, and afterwards
 * removes files no longer belonging to any listed overlay. overlayInfo splits all overlays into
 * all and missing and sums the missing sizes, and that sum seeds a ProgressInfo that turns
 * transferred bytes into percentages for the optional listener. The cancelled flag is atomic, so
 * cancel can be called from another thread: it sets the flag checked before each overlay and
 * aborts the request in flight. A cancelled run ends without deleting orphans or reporting 100.
 */
package ch.elvinix.florapp.net

import android.content.Context
import android.util.Log
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.domain.model.missions.MissionOverlay
import ch.elvinix.florapp.net.request.CancellableRequest
import ch.elvinix.florapp.net.request.DownloadOverlayRequest
import ch.elvinix.florapp.net.request.exception.CanceledException
import ch.elvinix.florapp.net.request.exception.NotFoundException
import ch.elvinix.florapp.util.Cancellable
import ch.elvinix.florapp.util.ProgressInfo
import java.io.File
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean

class MissionOverlaysDownloader(private val listener: ((percent: Int) -> Unit)? = null) : Cancellable {

    /**
     * Holds the request in flight so cancel can abort it, and is reset to null once its transfer
     * finishes.
     */
    private var request: DownloadOverlayRequest? = null
    private val cancelled = AtomicBoolean()

    @Throws(IOException::class)
    fun download(context: Context) {

        val credentialsProvider = DependencyProvider.credentialsProvider(context)
        val overlayManager = DependencyProvider.missionOverlayManager(context)
        val overlayInfo = overlayInfo(context)
        // The progress total covers only missing overlays, e.g. two missing images of 300 and 700
        // bytes give a total of 1000.
        val progressInfo = ProgressInfo(overlayInfo.missingOverlaysTotalSize)

        for (overlay in overlayInfo.missing) {

            if (cancelled.get()) {
                Log.i(tag, "Mission overlays download cancelled")
                return
            }

            val file = File.createTempFile("download", "dat")
            var canceled = false
            try {
                request = DownloadOverlayRequest(credentialsProvider)
                request!!.execute(overlay.imageName, file) { progress, preprocessing ->
                    listener?.also {
                        // The percentage is read before and after the update, so the listener is
                        // called only when the value changes and not once for every chunk.
                        val percent = progressInfo.percent
                        progressInfo.update(progress)
                        if (progressInfo.percent != percent) {
                            it(progressInfo.percent)
                        }
                    }
                }

                request = null
                // Overwriting replaces any stale file at the destination, and the copy runs only
                // after the whole transfer has succeeded.
                file.copyTo(overlayManager.file(overlay), true)

            } catch (e: NotFoundException) {
                Log.i(tag, "Mission overlay ${overlay.imageName} not found")
                // An overlay the server does not have still counts its full size as done, so the
                // percentage can reach the total, and the loop goes on with the next overlay.
                progressInfo.update(overlay.imageSize)
            } catch (e: CanceledException) {
                Log.i(tag, "Mission overlays download cancelled")
                canceled = true
            } finally {
                // This runs after success, not found, cancel or any other IOException, so the
                // temporary file is removed in every case.
                if (!file.delete()) {
                    Log.w(tag, "Cannot delete temporary download file $file")
                }
            }

            // Returning here skips deleteOrphanedFiles and the final 100 callback.
            if (canceled) {
                return
            }
        }
        // This is reached only after every missing overlay was handled, and it passes the full
        // list so that only files of current overlays are kept.
        overlayManager.deleteOrphanedFiles(overlayInfo.all)
        listener?.invoke(100)
    }

    override fun cancel() {
        cancelled.set(true)
        request?.cancel()
    }

    /**
     * The size is recomputed from the stored missions and files on each call, so it can be shown
     * before a download starts.
     */
    fun missingOverlaysTotalSize(context: Context): Long = overlayInfo(context).missingOverlaysTotalSize

    private fun overlayInfo(context: Context): OverlayInfo {
        val overviews = DependencyProvider.domainService(context).missionOverviews()
        val overlayManager = DependencyProvider.missionOverlayManager(context)
        val allOverlays = mutableListOf<MissionOverlay>()
        val missingOverlays = mutableListOf<MissionOverlay>()
        var missingOverlaysTotalSize = 0L
        for (overview in overviews) {
            for (overlay in overview.overlays) {
                allOverlays.add(overlay)
                // Overlays that already have a file are neither downloaded nor counted in the
                // total.
                if (!overlayManager.fileAvailable(overlay)) {
                    missingOverlays.add(overlay)
                    missingOverlaysTotalSize += overlay.imageSize
                }
            }
        }
        return OverlayInfo(allOverlays, missingOverlays, missingOverlaysTotalSize)
    }

    private class OverlayInfo(val all: List<MissionOverlay>, val missing: List<MissionOverlay>, val missingOverlaysTotalSize: Long)

    companion object {
        private val tag = MissionOverlaysDownloader::class.simpleName
    }
}
