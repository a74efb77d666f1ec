/*
 * Base type for HTTP failures: it keeps the status code for a generic localized message and, when
 * a response body is kept, lazily parses that body as JSON into readable validation text through
 * elviNixError. Subclasses replace the message for specific statuses.
 */
package ch.elvinix.florapp.net.request.exception

import ch.elvinix.florapp.Application
import ch.elvinix.florapp.R
import ch.elvinix.florapp.util.extension.trimToNull
import org.json.JSONObject

open class HttpException(message: String,
                         private val statusCode: Int,
                         private val responseBody: String? = null) : RuntimeException(message) {

    /**
     * Used for statuses without a dedicated subclass; the message embeds the code, so 422 gives
     * "HTTP error 422".
     */
    constructor(statusCode: Int, responseBody: String?) : this("HTTP error $statusCode", statusCode, responseBody)


    override fun getLocalizedMessage(): String {
        return Application.instance.getString(R.string.network_generic_http_error)
                .replace("{status}", statusCode.toString())
    }

    /**
     * Computed once on first read; it is null when no body was kept or the body is not a JSON
     * object, and an empty string when the JSON parses but yields no message or errors.
     */
    val elviNixError: String? by lazy {
        responseBody?.let { body ->
            try {
                val json = JSONObject(body)

                val validationMessage = StringBuilder().apply {
                    json.optString("message").trimToNull()
                            ?.let { message ->
                                append(message)
                                append("\n")
                            }

                    // Each key under errors whose value is a non-empty array adds one line per
                    // entry, so {"errors":{"name":["required "]}} yields "name: required"; values
                    // that are not arrays are skipped.
                    json.optJSONObject("errors")?.let { errors ->
                        errors.names()
                                ?.let { keys ->
                                    (0 until keys.length()).forEach { index ->
                                        val key = keys.getString(index)
                                        val messages = errors.optJSONArray(key)
                                        if (messages != null && messages.length() > 0) {
                                            append(key).append(": ")
                                            (0 until messages.length()).forEach { i ->
                                                append(messages.getString(i).trim())
                                                append("\n")
                                            }
                                        }
                                    }
                                }
                    }
                }.toString().trim()

                return@lazy validationMessage
            } catch (e: Exception) {
                return@lazy null
            }
        }
    }

}
