/*
 * Writes a zip backup holding a metadata entry, the database file and each picture file that
 * exists. backup(stream) first reads the picture list and the database version. It then flushes
 * the write-ahead log and closes the database, so the copied file is complete and stable. Entries
 * are streamed in a fixed order while a Progress sized for the pictures plus two advances. The Uri
 * overload opens a document stream and, on any failure, tries to delete the partial document
 * before rethrowing.
 */
package ch.elvinix.florapp.data

import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.DocumentsContract
import android.util.Log

import ch.elvinix.florapp.Application
import ch.elvinix.florapp.data.database.DatabaseProvider
import ch.elvinix.florapp.data.repository.DatabaseObservationsRepository
import ch.elvinix.florapp.domain.model.Picture
import ch.elvinix.florapp.domain.repository.PicturesRepository

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.OutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class BackupGenerator(private val context: Context) {
    /**
     * The context parameter, not the field, resolves the uri; the field serves the dependency
     * lookups below.
     */
    fun backup(context: Context, uri: Uri, callback: ProgressCallback) {
        try {
            // If openOutputStream returns null, nothing is written and no error is raised.
            context.contentResolver.openOutputStream(uri)?.use { backup(it, callback) }
        } catch (e: Exception) {
            try {
                // A failed delete is only logged; the original exception is still rethrown.
                DocumentsContract.deleteDocument(context.contentResolver, uri)
            } catch (ignore: Exception) {
                Log.i(TAG, "Cannot delete document $uri", e)
            }

            throw e
        }
    }

    fun backup(stream: OutputStream, callback: ProgressCallback) {
        val databaseProvider: DatabaseProvider
        val databaseFile: File
        val pictures: List<Picture>
        val version: Int

        // Collect database state, then flush and close the database before copying it
        databaseProvider = DependencyProvider.databaseProvider(context)
        // The file reference and the version are taken before the database is closed.
        databaseFile = databaseProvider.database.file
        (
            DatabaseObservationsRepository(
                databaseProvider,
                DependencyProvider.masterDataRepository(context)
            )
        ).also { repository ->
            pictures = repository.allPictures()
        }
        version = databaseProvider.database.version
        // Flushing the write-ahead log and then closing keeps the copy from missing recent changes
        // or changing while it is read.
        databaseProvider.database.applyWriteAheadLog()
        databaseProvider.database.close()

        // Create backup
        Progress(pictures.size + 2, callback).also { progress ->
            ZipOutputStream(stream).use { zipStream ->
                writeMetaData(zipStream, pictures.size, version)
                // One step goes to the metadata and one to the database; each picture written adds
                // one more, so three pictures give five steps.
                progress.next()

                writeDatabaseFile(zipStream, databaseFile)
                progress.next()

                writePictures(zipStream, pictures, progress)
            }
        }
    }

    @Throws(IOException::class)
    private fun writeMetaData(stream: ZipOutputStream, pictureCount: Int, databaseVersion: Int) {
        val userManager = DependencyProvider.userManager(context)
        val userInfo = userManager.userInfo
        val preferences: Preferences = Preferences.instance(context)

        // An unknown user is recorded as "?".
        val metaData = BackupMetaData(
            "Android " + Build.VERSION.RELEASE,
            "FlorApp",
            Application.fullProgramVersion,
            preferences.masterDataVersion,
            userInfo?.username ?: "?",
            databaseVersion,
            pictureCount
        )

        stream.putNextEntry(ZipEntry("meta.txt"))
        metaData.writeToStream(stream)
    }

    @Throws(IOException::class)
    private fun writeDatabaseFile(stream: ZipOutputStream, file: File) {
        // The database is stored at the archive root under its own file name.
        stream.putNextEntry(ZipEntry(file.name))
        FileInputStream(file).use { fileStream ->
            fileStream.copyTo(stream)
        }
    }

    @Throws(IOException::class)
    private fun writePictures(
        stream: ZipOutputStream,
        pictures: List<Picture>,
        progress: Progress
    ) {
        val repository: PicturesRepository =
            DependencyProvider.picturesRepository(context)

        for (picture in pictures) {
            val file = repository.pictureFile(picture)
            // A picture whose file is missing gets no entry and no progress step.
            if (!file.exists()) {
                continue
            }

            // Pictures go under the pictures/ folder, keyed by file name only.
            stream.putNextEntry(ZipEntry("pictures/" + file.name))
            FileInputStream(file).use { fileStream ->
                fileStream.copyTo(stream)
            }

            progress.next()
        }
    }

    companion object {
        /**
         * Tag used for log messages from this class.
         */
        private val TAG = BackupGenerator::class.java.simpleName
    }
}
