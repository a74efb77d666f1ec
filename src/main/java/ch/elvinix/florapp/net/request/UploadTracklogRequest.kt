/*
 * Uploads a recorded track as a JSON array of points, one object per location with a UTC
 * timestamp, latitude, longitude and accuracy. The array is POSTed to the tracklogs path built by
 * missionsUrl. The track name travels in the X-Tracklog-Name header rather than in the body.
 */
package ch.elvinix.florapp.net.request

import android.util.Log

import ch.elvinix.florapp.domain.model.TracklogWithLocations
import ch.elvinix.florapp.net.user.CredentialsProvider

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class UploadTracklogRequest(private val credentialsProvider: CredentialsProvider) : CancellableRequest() {

    fun execute(locations: TracklogWithLocations) {
        val url = HttpRequest.missionsUrl("/tracklogs")
        setRequest(HttpRequest(url, credentialsProvider)).run {
            method = "POST"
            body = createRequestBody(locations)
            // A track without a name sends an empty header value instead of leaving the header
            // out.
            headers["X-Tracklog-Name"] = locations.name ?: ""
            execute()
        }
    }

    private fun createRequestBody(locations: TracklogWithLocations): String {
        return try {
            // The pattern writes a literal Z, which is only correct because the formatter's time
            // zone is set to UTC on the next line.
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH)
                    .apply { timeZone = TimeZone.getTimeZone("UTC") }
                    .run { JSONArray().apply {
                        for (it in locations.locations) {
                            val item = JSONObject().apply {
                                put("time", format(it.time))
                                put("latitude", it.latitude)
                                put("longitude", it.longitude)
                                put("accuracy", it.accuracy)
                            }
                            put(item)
                        }
                    } }
                    .toString()
        } catch (e: JSONException) {
            Log.e(UploadTracklogRequest::class.simpleName, "Cannot create request body", e)
            throw IllegalStateException("Cannot create request body", e)
        }
    }
}
