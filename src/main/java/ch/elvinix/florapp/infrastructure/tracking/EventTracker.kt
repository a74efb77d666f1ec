/*
 * Records app usage events in a private SQLite table and later sends them as one JSON array to a
 * tracking server. initialize must run first: it opens events.db, creates the table on a fresh
 * database and loads preferences; until then event and upload only log a warning. Each event row
 * is stamped with UTC time, the current user from preferences, and app and OS versions. upload
 * reads every row, posts them, and deletes exactly the rows it read only when the server answers
 * 201 Created, so events survive a failed attempt.
 */
package ch.elvinix.florapp.infrastructure.tracking

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import android.util.Log
import ch.elvinix.florapp.Flavor
import ch.elvinix.florapp.data.Preferences
import ch.elvinix.florapp.data.database.getInt
import ch.elvinix.florapp.data.database.getIntOrNull
import ch.elvinix.florapp.data.database.getString
import ch.elvinix.florapp.data.database.getStringOrNull
import ch.elvinix.florapp.net.request.HttpRequest
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.zip.GZIPOutputStream
import org.json.JSONArray
import org.json.JSONObject

private val TAG = EventTracker::class.java.simpleName

object EventTracker {
    /**
     * SimpleDateFormat keeps mutable state, so each thread gets its own instance; the pattern
     * prints UTC time with a literal Z suffix.
     */
    private val timestampFormat: ThreadLocal<SimpleDateFormat> = object : ThreadLocal<SimpleDateFormat>() {
        override fun initialValue(): SimpleDateFormat {
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH)
            format.timeZone = TimeZone.getTimeZone("UTC")
            return format
        }
    }

    private var initialized = false

    private lateinit var database: SQLiteDatabase
    private lateinit var preferences: Preferences

    fun initialize(context: Context) {
        database = context.openOrCreateDatabase("events.db", Context.MODE_PRIVATE, null, null)
        // A new database reports version 0; setting version 1 after creating the table makes the
        // create statement run only once.
        if (database.version == 0) {
            database.execSQL(
                """
                create table events(
                    id integer primary key not null,
                    time text not null,
                    type text not null,
                    context text,
                    userId integer,
                    userName text,
                    appVersion text not null,
                    osVersion text not null
                )
            """.trimIndent()
            )
            database.version = 1
        }

        preferences = Preferences.instance(context)

        initialized = true
    }

    fun event(type: String, context: String?) {
        if (!initialized) {
            Log.w(TAG, "Event tracker has not been initialized")
            return
        }

        val row = ContentValues().apply {
            put("time", timestampFormat.get()!!.format(Date()))
            put("type", type)
            put("context", context)

            // Both user fields are null when no user info is stored, which writes SQL NULL into
            // the nullable columns.
            put("userId", preferences.userInfo?.personId?.value)
            put("userName", preferences.userInfo?.username)

            put("appVersion", "3.2.1")
            put("osVersion", Build.VERSION.RELEASE)
        }
        database.insert("events", null, row)
    }

    fun upload(): Boolean {
        if (!initialized) {
            Log.w(TAG, "Event tracker has not been initialized")
            return false
        }

        // Ids are collected in the same pass as the JSON, so the later delete removes only rows
        // that were sent; rows inserted meanwhile stay.
        val (events, ids) = jsonArrayFromEvents()
        // Returns false when the table is empty, so the caller does not record an upload.
        if (events.length() == 0) return false

        if (sendEvents(events)) {
            val text = ids.joinToString(", ")
            // The ids are integers read from the table, joined as for example "3, 4, 7".
            database.execSQL("delete from events where id in ($text)")
            return true
        }
        return false
    }

    private fun jsonArrayFromEvents(): Pair<JSONArray, List<Int>> {
        val events = JSONArray()
        val ids = mutableListOf<Int>()
        database.rawQuery("select * from events", null).use {
            while (it.moveToNext()) {
                ids.add(it.getInt("id"))

                val event = JSONObject()
                event.put("time", it.getString("time"))
                event.put("type", it.getString("type"))
                // JSONObject.NULL keeps the key with a JSON null value, since putting a Kotlin
                // null would drop the key.
                event.put("context", it.getStringOrNull("context") ?: JSONObject.NULL)
                event.put("userId", it.getIntOrNull("userId") ?: JSONObject.NULL)
                event.put("userName", it.getStringOrNull("userName") ?: JSONObject.NULL)

                // The os field is a constant added at upload time and is not stored in the table.
                event.put("os", "Android")
                event.put("osVersion", it.getString("osVersion"))
                event.put("appVersion", it.getString("appVersion"))
                events.put(event)
            }
        }
        return Pair(events, ids)
    }

    private fun sendEvents(events: JSONArray): Boolean {
        try {
            // Send events, gzip-compressed if that makes them smaller
            val url = HttpRequest.serverUrl(URL("https://tracking.example/events"))
            val http = url.openConnection() as HttpURLConnection
            http.requestMethod = "POST"
            http.doOutput = true
            http.setRequestProperty("Content-Type", "application/json")
            val action = String.format(Flavor.appName + "/%s (Android %s)", "3.2.1", Build.VERSION.RELEASE)
            http.setRequestProperty("User-Agent", action)

            val uncompressedData = events.toString().toByteArray()

            val gzipOutputStream = ByteArrayOutputStream()
            // use closes the gzip stream, which writes the trailer; reading the buffer before
            // closing would give incomplete data.
            GZIPOutputStream(gzipOutputStream).use {
                it.write(uncompressedData)
                it.flush()
            }
            val compressedData = gzipOutputStream.toByteArray()

            // Gzip adds a fixed header and trailer, so a short payload can grow; then the plain
            // bytes are sent without the encoding header.
            if (compressedData.size < uncompressedData.size) {
                http.setRequestProperty("Content-Encoding", "gzip")
                http.outputStream.use { it.write(compressedData) }
            } else {
                http.outputStream.use { it.write(uncompressedData) }
            }

            // Any other status, including 200, counts as failure and falls through to the warning
            // below.
            if (http.responseCode == HttpURLConnection.HTTP_CREATED) {
                // Upload successful
                return true
            }
        } catch (exception: Exception) {
            Log.w(TAG, "Cannot upload events", exception)
            return false
        }

        Log.w(TAG, "Cannot upload events")
        return false
    }
}
