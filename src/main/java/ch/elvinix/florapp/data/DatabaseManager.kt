/*
 * Opens, upgrades and repairs the app's SQLite database. openDatabase opens the private database
 * file with write-ahead logging and foreign keys on. It then brings the schema up to version 20
 * through checkDatabaseSchema, whose callback maps each version number to a raw SQL patch. Last,
 * it clears the synchronized flag on observations lacking a remoteId before returning the
 * Database. At version 18 the flor-app flavor also moves mission reports from JSON text in
 * missionReportsOld into typed columns of missionReports.
 */
package ch.elvinix.florapp.data

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import androidx.annotation.RawRes

import ch.elvinix.florapp.Flavor
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.database.Database
import ch.elvinix.florapp.data.database.getBoolean
import ch.elvinix.florapp.util.extension.getBooleanOrNull
import ch.elvinix.florapp.util.extension.getDoubleOrNull
import ch.elvinix.florapp.util.extension.getIntOrNull
import ch.elvinix.florapp.util.extension.getStringOrNull

import java.io.File

import org.json.JSONObject

object DatabaseManager {

    /**
     * Returns false if the file can't be opened read-only or its version can't be read, and true
     * for any version up to 20, the same target checkDatabaseSchema upgrades to, so a file at
     * version 21 is refused.
     */
    fun isValidDatabaseFile(file: File): Boolean {
        val database = try {
            SQLiteDatabase.openDatabase(
                file.path,
                null,
                SQLiteDatabase.OPEN_READONLY,
                null
            )
        } catch (e: SQLiteException) {
            return false
        }
        try {
            database.use {
                return (database.version <= 20)
            }
        } catch (e: SQLiteException) {
            return false
        }
    }

    fun openDatabase(context: Context): Database {
        val database = Database(
            context.openOrCreateDatabase("invasivapp.db", Context.MODE_PRIVATE, null, null)
        ).apply {
            setWriteAheadLoggingEnabled(true)
            setForeignKeyConstraintsEnabled(true)
        }
        // The schema step must come first, since the following update needs the observations table
        // with its synchronized and remoteId columns; the Database is returned only after both
        // have run.
        checkDatabaseSchema(context, database)
        fixFalselySynchronizedObservations(database)
        database.applyWriteAheadLog()
        return database
    }

    private fun checkDatabaseSchema(context: Context, database: Database) {
        // The when has no branch for 1, so that version runs nothing here; every other value from
        // 0 to 20 runs one patch resource, and 18 does so only in the flor-app flavor.
        database.upgradeSchema(targetVersion = 20) { version ->
            when (version) {
                0 -> database.executeBatch(context.readResourceFile(R.raw.schema))
                2 -> database.executeBatch(context.readResourceFile(R.raw.patch2))
                3 -> database.executeBatch(context.readResourceFile(R.raw.patch3))
                4 -> database.executeBatch(context.readResourceFile(R.raw.patch4))
                5 -> database.executeBatch(context.readResourceFile(R.raw.patch5))
                6 -> database.executeBatch(context.readResourceFile(R.raw.patch6))
                7 -> database.executeBatch(context.readResourceFile(R.raw.patch7))
                8 -> database.executeBatch(context.readResourceFile(R.raw.patch8))
                9 -> database.executeBatch(context.readResourceFile(R.raw.patch9))
                10 -> database.executeBatch(context.readResourceFile(R.raw.patch10))
                11 -> database.executeBatch(context.readResourceFile(R.raw.patch11))
                12 -> database.executeBatch(context.readResourceFile(R.raw.patch12))
                13 -> database.executeBatch(context.readResourceFile(R.raw.patch13))
                14 -> database.executeBatch(context.readResourceFile(R.raw.patch14))
                15 -> database.executeBatch(context.readResourceFile(R.raw.patch15))
                16 -> database.executeBatch(context.readResourceFile(R.raw.patch16))
                17 -> database.executeBatch(context.readResourceFile(R.raw.patch17))
                18 -> {
                    // these patches only affect flor-app databases
                    if (Flavor.isFlorApp) {
                        database.executeBatch(context.readResourceFile(R.raw.patch18))
                        // The copy reads missionReportsOld and fills missionReports, so both
                        // tables must exist after patch18; the old table is dropped only once
                        // every row is inserted, so a failed conversion leaves it in place.
                        convertMissionReportsTable(database)
                        database.execute("drop table missionReportsOld")
                    }
                }

                19 -> database.executeBatch(context.readResourceFile(R.raw.patch19))
                20 -> database.executeBatch(context.readResourceFile(R.raw.patch20))
            }
        }
    }

    /**
     * Closes the connection before deleting its file; the passed Database can't be used
     * afterwards, and a new one comes only from another openDatabase call.
     */
    fun resetDatabase(context: Context, database: Database) {
        val file = database.file
        database.close()
        context.deleteDatabase(file.absolutePath)
    }

    /**
     * Runs on each open, so such a row is corrected the next time openDatabase runs.
     */
    private fun fixFalselySynchronizedObservations(database: Database) {
        // observations marked as synchronized without a remote id are reset to unsynchronized
        database.execute("""
            update observations
            set synchronized = 0
            where synchronized = 1 and remoteId is null
        """.trimIndent())
    }

    /**
     * Each old row holds an id, JSON text in data and a completed flag; JSON keys map to columns
     * of the same name, except person, which becomes observer, while id and completed come from
     * the row itself so report ids are kept.
     */
    private fun convertMissionReportsTable(database: Database) {
        // mission, person, date and uploaded use the plain JSONObject getters, which throw
        // JSONException when the key is missing or can't be converted; since no insert starts
        // before all rows are built, one such row stops the conversion with nothing written.
        fun buildReportContent(jsonString: String): ContentValues {
            val jsonObject = JSONObject(jsonString)
            return ContentValues().apply {
                put("mission", jsonObject.getInt("mission"))
                put("observer", jsonObject.getInt("person"))
                put("date", jsonObject.getString("date"))
                put("degreeOfCompletion", jsonObject.getStringOrNull("degreeOfCompletion"))
                put("problemOccurred", jsonObject.getBooleanOrNull("problemOccurred"))
                put("comment", jsonObject.getStringOrNull("comment"))
                put("stationState", jsonObject.getStringOrNull("stationState"))
                put("evolution", jsonObject.getStringOrNull("evolution"))
                put("estimatedSize", jsonObject.getIntOrNull("estimatedSize"))
                put("preciseCount", jsonObject.getIntOrNull("preciseCount"))
                put("surface", jsonObject.getDoubleOrNull("surface"))
                put("populationSizeComment", jsonObject.getStringOrNull("populationSizeComment"))
                put("threat", jsonObject.getStringOrNull("threat"))
                put("threatDescription", jsonObject.getStringOrNull("threatDescription"))
                put("threatLevel", jsonObject.getStringOrNull("threatLevel"))
                put("photo", jsonObject.getBooleanOrNull("photo"))
                put("delimitation", jsonObject.getBooleanOrNull("delimitation"))
                put("grid", jsonObject.getBooleanOrNull("grid"))
                put("gridResolution", jsonObject.getStringOrNull("gridResolution"))
                put("tracklog", jsonObject.getBooleanOrNull("tracklog"))
                put("partialVisit", jsonObject.getBooleanOrNull("partialVisit"))
                put("abundanceEstimations", jsonObject.getBooleanOrNull("abundanceEstimations"))
                put("preciseCounts", jsonObject.getBooleanOrNull("preciseCounts"))
                put("showAllFields", jsonObject.getBooleanOrNull("showAllFields"))
                put("uploaded", jsonObject.getBoolean("uploaded"))
            }
        }

        // All rows become ContentValues in a list while the cursor is open, and the cursor is
        // closed before the first insert, so reads and writes never interleave.
        val contents = database.query("select * from missionReportsOld").use { cursor ->
            generateSequence {
                if (!cursor.moveToNext()) return@generateSequence null
                val id = cursor.getInt(cursor.getColumnIndexOrThrow("id"))
                val content = cursor.getString(cursor.getColumnIndexOrThrow("data"))
                val completed = cursor.getBoolean(cursor.getColumnIndexOrThrow("completed"))
                buildReportContent(content).apply {
                    put("id", id)
                    put("completed", completed)
                }
            }.toList()
        }
        contents.forEach { values ->
            database.insert(
                table = "missionReports",
                values = values
            )
        }
    }

    /**
     * Reads a whole raw resource as UTF-8 text, closing both streams even when reading throws.
     */
    private fun Context.readResourceFile(@RawRes resourceId: Int): String {
        return resources.openRawResource(resourceId).use { input ->
            input.bufferedReader().use { reader ->
                reader.readText()
            }
        }
    }

}
