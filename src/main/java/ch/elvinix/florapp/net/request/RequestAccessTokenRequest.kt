/*
 * Completes an OAuth2 authorization-code exchange with a PKCE code verifier. The received code,
 * the verifier and the redirect URL are POSTed as a form to the token endpoint, and the JSON reply
 * yields the access and refresh tokens.
 */
package ch.elvinix.florapp.net.request

import ch.elvinix.florapp.net.user.AuthorizationTokens

import java.net.URLEncoder

import org.json.JSONObject

class RequestAccessTokenRequest(private val clientId: String, private val clientSecret: String) :
    CancellableRequest() {

    fun execute(code: String, codeVerifier: String, redirectUrl: String): AuthorizationTokens {
        // The redirect URL is percent-encoded up front, so its ':', '/', '?' or '&' characters
        // travel as one form value.
        val encodedRedirectUrl = URLEncoder.encode(redirectUrl, "ASCII")

        val request = HttpRequest(
            "https://auth.plantobs.example/oauth2/token"
        )
        request.method = "POST"
        request.contentType = "application/x-www-form-urlencoded"

        request.body = "grant_type=authorization_code" +
                "&client_id=$clientId" +
                "&client_secret=${URLEncoder.encode(clientSecret, "UTF-8")}" +
                "&code=$code" +
                "&redirect_uri=$encodedRedirectUrl" +
                "&code_verifier=$codeVerifier"

        val response = request.execute()
        val json = JSONObject(response.bodyText)

        // getString throws JSONException if the reply lacks either token, so a failed exchange
        // never produces a half-filled AuthorizationTokens.
        return AuthorizationTokens(
            json.getString("access_token"),
            json.getString("refresh_token")
        )
    }

}
