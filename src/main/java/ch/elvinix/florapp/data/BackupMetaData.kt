/*
 * Reads and writes a backup's metadata as plain-text "key: value" lines. fromStream splits the
 * text on "\n" or "\r\n" and matches each line by its key prefix; unknown lines are ignored. A
 * missing key leaves an empty string or 0, and a repeated key keeps its last value. toString emits
 * the same keys, and writeToStream encodes that text as UTF-8, so fromStream can parse the written
 * output back.
 */
package ch.elvinix.florapp.data

import ch.elvinix.florapp.util.extension.readText
import java.io.InputStream
import java.io.OutputStream

class BackupMetaData(
    private val platform: String,
    private val programName: String,
    private val programVersion: String,
    private val masterDataVersion: String,
    val user: String,
    private val databaseVersion: Int,
    val numPictures: Int
) {
    companion object {
        fun fromStream(stream: InputStream): BackupMetaData {
            return stream.readText().split("\r?\n".toRegex()).let {
                var platform = ""
                var programName = ""
                var programVersion = ""
                var masterDataVersion = ""
                var user = ""
                var databaseVersion = 0
                var numPictures = 0
                it.forEach { line ->
                    when {
                        // Each substring offset equals its prefix length, e.g. 9 for "platform:".
                        // The trim predicate removes spaces and control characters at both ends,
                        // so "platform: android\r" becomes "android".
                        line.startsWith("platform:") -> platform = line.substring(9).trim { c -> c <= ' ' }
                        line.startsWith("program-name:") -> programName = line.substring(13).trim { c -> c <= ' ' }
                        line.startsWith("program-version:") -> programVersion = line.substring(16).trim { c -> c <= ' ' }
                        line.startsWith("master-data-version:") -> masterDataVersion = line.substring(20).trim { c -> c <= ' ' }
                        line.startsWith("user:") -> user = line.substring(5).trim { c -> c <= ' ' }
                        // An empty or non-numeric value falls back to 0, e.g. "database-version:
                        // x" gives 0.
                        line.startsWith("database-version:") -> databaseVersion = line.substring(17).trim { c -> c <= ' ' }.toIntOrNull() ?: 0
                        line.startsWith("pictures:") -> numPictures = line.substring(9).trim { c -> c <= ' ' }.toIntOrNull() ?: 0
                    }
                }
                BackupMetaData(platform, programName, programVersion, masterDataVersion, user, databaseVersion, numPictures)
            }
        }
    }


    /**
     * This text is also the file format, so each key must match a prefix in fromStream. The key
     * order differs from the constructor's, which is harmless because parsing does not depend on
     * order.
     */
    override fun toString(): String {
        return "platform: $platform\n" +
                "program-name: $programName\n" +
                "program-version: $programVersion\n" +
                "master-data-version: $masterDataVersion\n" +
                "database-version: $databaseVersion\n" +
                "user: $user\n" +
                "pictures: $numPictures\n"
    }

    fun writeToStream(stream: OutputStream) {
        stream.write(this.toString().toByteArray(Charsets.UTF_8))
    }
}
