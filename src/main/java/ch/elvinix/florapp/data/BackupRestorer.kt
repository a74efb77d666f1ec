/*
 * Reads backup ZIP archives from a content URI or a stream. metaData scans the entries for
 * "meta.txt" and parses it, returning null if it is absent or if any exception occurs. restore
 * first closes the open database, then streams each entry in turn. Picture entries become picture
 * files, and the entry named like the current database file goes to a temp file and is validated.
 * Only after the loop does that file overwrite the live database. The finally block always prunes
 * orphaned picture files and deletes the temp file.
 */
package ch.elvinix.florapp.data

import android.content.Context
import android.net.Uri
import android.util.Log
import ch.elvinix.florapp.data.repository.DatabaseObservationsRepository
import ch.elvinix.florapp.domain.model.Picture
import java.io.File
import java.io.InputStream
import java.util.zip.ZipInputStream

class BackupRestorer(
    private val context: Context
) {

    fun metaData(uri: Uri): BackupMetaData? {
        // Gives null when the resolver returns no stream; use closes the stream afterwards.
        return context.contentResolver.openInputStream(uri)?.use { metaData(it) }
    }

    fun metaData(stream: InputStream): BackupMetaData? {
        try {
            ZipInputStream(stream).use {
                var entry = it.nextEntry
                while (entry != null) {
                    if (entry.name == "meta.txt") {
                        // The zip stream is positioned at this entry, so fromStream reads only
                        // this entry's bytes. Returning here still closes the stream through use.
                        return BackupMetaData.fromStream(it)
                    }
                    entry = it.nextEntry
                }
            }
            return null
        } catch (ex: Exception) {
            Log.e(TAG, "Cannot read metadata", ex)
            return null
        }
    }

    fun restore(uri: Uri, callback: ProgressCallback) {
        context.contentResolver.openInputStream(uri)?.use { restore(it, callback) }
    }

    fun restore(stream: InputStream, callback: ProgressCallback) {
        // The temp file starts empty, and the length check after the loop relies on that.
        val databaseFile = File.createTempFile("restored-database", ".db")

        val databaseProvider = DependencyProvider.databaseProvider(context)
        val currentDatabaseFile = databaseProvider.database.file
        val picturesRepository = DependencyProvider.picturesRepository(context)
        // The two base steps are meta.txt and the database entry. meta.txt then adds one step per
        // picture.
        val progress = Progress(steps = 2, callback = callback)

        try {
            databaseProvider.database.close()
            ZipInputStream(stream).use {
                var entry = it.nextEntry
                while (entry != null) {
                    when {
                        entry.name == "meta.txt" -> {
                            // Pictures are counted in the progress total only after this entry has
                            // been read.
                            progress.addSteps(BackupMetaData.fromStream(it).numPictures)
                            progress.next()
                        }
                        entry.name.startsWith("pictures/") -> {
                            // Drops "pictures/" and any extension, e.g. "pictures/abc.jpg" gives
                            // "abc". The repository decides where the file lands.
                            val fileName = File(entry.name.substring(9)).nameWithoutExtension
                            val pictureFile = picturesRepository.pictureFile(Picture(fileName, null, false))
                            pictureFile.outputStream().use { out ->
                                it.copyTo(out)
                                progress.next()
                            }
                        }
                        // The database entry is matched by the live file's name, not by a fixed
                        // name.
                        entry.name == currentDatabaseFile.name -> {
                            databaseFile.outputStream().use { out ->
                                it.copyTo(out)
                                progress.next()
                            }
                            // Throwing here skips the overwrite below, so the live database file
                            // is left as it was, while finally still runs.
                            if (!DatabaseManager.isValidDatabaseFile(databaseFile)) {
                                throw IllegalArgumentException("The backup is not compatible with the current app version")
                            }
                        }
                    }

                    entry = it.nextEntry
                }
                // A temp file that is still empty means no database entry was read, or that entry
                // was empty.
                if (databaseFile.length() == 0L) throw IllegalArgumentException("Database missing from backup file")
                databaseFile.copyTo(currentDatabaseFile, overwrite = true)
                // Make sure that no old journals remain
                File(currentDatabaseFile.path + "-wal").delete()
                File(currentDatabaseFile.path + "-shm").delete()
            }
        } finally {
            // Runs on success and on failure. Picture files not listed by the database behind
            // databaseProvider are deleted, including any just extracted from an aborted restore.
            val masterDataRepository = DependencyProvider.masterDataRepository(context)
            val obsRepository = DatabaseObservationsRepository(
                provider = databaseProvider,
                masterData = masterDataRepository
            )
            picturesRepository.deleteOrphanedPictureFiles(obsRepository.allPictures())

            // The temp copy is removed in every case.
            databaseFile.delete()
        }
    }

    companion object {
        /**
         * Log tag used when reading metadata fails.
         */
        private val TAG = BackupRestorer::class.simpleName
    }
}
