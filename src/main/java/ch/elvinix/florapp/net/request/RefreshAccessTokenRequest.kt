/*
 * Exchanges a refresh token for a new access and refresh token pair. It POSTs a form-encoded
 * refresh_token grant to the OAuth2 token endpoint and reads both tokens from the JSON reply.
 */
package ch.elvinix.florapp.net.request

import ch.elvinix.florapp.net.user.AuthorizationTokens

import org.json.JSONObject
import java.net.URLEncoder

class RefreshAccessTokenRequest(private val clientId: String, private val clientSecret: String) :
    CancellableRequest() {

    fun execute(refreshToken: String): AuthorizationTokens {
        val request = HttpRequest(
            "https://auth.plantobs.example/oauth2/token"
        )
        request.method = "POST"
        request.contentType = "application/x-www-form-urlencoded"

        // The secret and refresh token are URL-encoded as UTF-8, so characters such as '&' or '='
        // stay inside their own form field.
        request.body = "grant_type=refresh_token" +
                "&client_id=$clientId" +
                "&client_secret=${URLEncoder.encode(clientSecret, "UTF-8")}" +
                "&refresh_token=${URLEncoder.encode(refreshToken, "UTF-8")}"

        val response = request.execute()
        val json = JSONObject(response.bodyText)

        // JSONObject.getString throws JSONException when either token key is absent, so a reply
        // without a new refresh token fails here instead of returning a partial pair.
        return AuthorizationTokens(
            json.getString("access_token"),
            json.getString("refresh_token")
        )
    }

}
