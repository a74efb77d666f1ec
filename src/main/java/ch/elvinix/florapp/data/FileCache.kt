package ch.elvinix.florapp.data

import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Date
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import kotlin.concurrent.thread
import kotlin.time.Duration
import kotlin.time.Duration.Companion.hours

/**
 * Cache data by hash.
 *
 * @param directory Directory where to store cached files.
 * @param maxAge Maximum age of the cached files.
 */
class FileCache(
    private val directory: File,
    private val maxAge: Duration
) {
    /**
     * Starting at zero makes the first data() call trigger a cleanup.
     */
    private var lastCleanup = 0L

    /**
     * Returns the cached data, if available, for the given key.
     *
     * @param key Cache key.
     */
    @Throws(NoSuchAlgorithmException::class)
    fun data(key: String): ByteArray? {
        // Do cleanup periodically
        if (Date().time - lastCleanup > CLEANUP_INTERVAL.inWholeMilliseconds) {
            // The time is recorded before the thread starts, so calls within the next hour do not
            // start another cleanup.
            lastCleanup = Date().time
            thread {
                deleteExpiredFiles()
            }
        }

        val name = hashFromKey(key)
        val file = File(directory, name)
        // A file at or beyond maxAge is treated as absent even if cleanup has not yet deleted it.
        // A read error also ends in null.
        if (file.exists() && Date().time - file.lastModified() < maxAge.inWholeMilliseconds)
            try {
                return FileInputStream(file).use {
                    GZIPInputStream(it).use { gzip -> gzip.readBytes() }
                }
            } catch (ex: IOException) {
                Log.e(TAG, "Cannot get cached data for key '$key' from $file", ex)
            }

        return null
    }

    /**
     * Store data for the given key.
     *
     * @param key Cache key.
     * @param data Data to cache for the key.
     */
    @Throws(NoSuchAlgorithmException::class)
    fun putData(key: String, data: ByteArray) {
        val name = hashFromKey(key)
        val file = File(directory, name)
        try {
            // This overwrites any earlier entry for the key and resets its modification time, so
            // its age starts again.
            FileOutputStream(file).use {
                GZIPOutputStream(it).use { gzip -> gzip.write(data) }
            }
        } catch (ex: IOException) {
            Log.e(TAG, "Cannot cache data for key '$key' in $file", ex)
        }
    }

    /**
     * Any key maps to a fixed 32-character hex file name, so characters in the key never reach the
     * file path.
     */
    @Throws(NoSuchAlgorithmException::class)
    private fun hashFromKey(key: String) = MessageDigest.getInstance("MD5")
        .digest(key.toByteArray())
        .joinToString("") { "%02x".format(it) }

    private fun deleteExpiredFiles() {
        // listFiles() returns null if the directory is missing or unreadable, and then nothing is
        // deleted.
        directory.listFiles()?.forEach { file ->
            if (Date().time - file.lastModified() > maxAge.inWholeMilliseconds)
                file.delete()
        }
    }

    companion object {
        private val TAG = FileCache::class.simpleName

        private val CLEANUP_INTERVAL = 1.hours
    }
}
