package ch.elvinix.florapp.data

import android.content.Context
import android.util.Log
import ch.elvinix.florapp.domain.model.missions.MissionOverlay
import java.io.File

/**
 * Provides access to the in-app available mission overlays.
 */
class MissionOverlayManager(private val context: Context) {
    enum class Status {
        /**
         * No overlay for this mission.
         */
        NONE,

        /**
         * Overlay files are missing.
         */
        MISSING,

        /**
         * Some files are available.
         */
        PARTIALLY_AVAILABLE,

        /**
         * All files are available.
         */
        AVAILABLE
    }

    /**
     * Returns an overlay file, as it might be present in the app data.
     */
    fun file(overlay: MissionOverlay): File {
        return File(getFolder(), overlay.imageName)
    }

    /**
     * Returns true if the overlay file is present and has the right file size.
     */
    fun fileAvailable(overlay: MissionOverlay): Boolean {
        val file = file(overlay)
        // The size must match exactly, so a partly written file counts as unavailable.
        return file.exists() && file.length() == overlay.imageSize.toLong()
    }

    /**
     * Delete orphaned overlay files.
     */
    fun deleteOrphanedFiles(overlays: List<MissionOverlay>) {
        // Files are matched by name only. Every file in the folder not named by a given overlay is
        // deleted, so an empty list deletes them all.
        val expectedFileNames = overlays.map {
            it.imageName
        }.toHashSet()
        getAllFiles().forEach { file ->
            if (!expectedFileNames.contains(file.name)) {
                if (!file.delete()) {
                    Log.w(TAG, "Cannot delete orphaned overlay file ${file.name}")
                }
            }
        }
    }

    /**
     * Returns the status of the overlay files according to the given overlays.
     */
    fun status(overlays: List<MissionOverlay>): Status {
        if (overlays.isEmpty()) {
            return Status.NONE
        }

        var availableFiles = 0
        if (overlays.isNotEmpty()) {
            overlays.forEach { overlay ->
                val file = file(overlay)
                // Existence and size are checked, so a partly written file does not count toward
                // AVAILABLE.
                if (file.exists() && file.length() == overlay.imageSize.toLong()) {
                    ++availableFiles
                }
            }
        }
        val missingFiles = overlays.size - availableFiles

        return when {
            // For example, with 3 overlays of which 1 file exists, 2 are missing, which gives
            // PARTIALLY_AVAILABLE.
            missingFiles == overlays.size -> Status.MISSING
            missingFiles > 0 -> Status.PARTIALLY_AVAILABLE
            else -> Status.AVAILABLE
        }
    }

    private fun getAllFiles(): List<File> {
        // If the folder cannot be listed, this behaves as though it were empty.
        return getFolder().listFiles()?.toList() ?: emptyList()
    }

    private fun getFolder(): File {
        val folder = File(context.filesDir, "overlays")
        // The folder is created on demand. If creation fails, the path is still returned and reads
        // find no files.
        if (!folder.exists() && !folder.mkdirs()) {
            Log.w(TAG, "Cannot create overlays directory at $folder")
        }
        return folder
    }

    companion object {
        private val TAG = MissionOverlayManager::class.simpleName
    }
}
