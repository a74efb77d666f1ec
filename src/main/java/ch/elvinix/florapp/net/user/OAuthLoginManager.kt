package ch.elvinix.florapp.net.user

import android.app.Application
import android.net.Uri
import android.os.Bundle
import android.util.Log

import ch.elvinix.florapp.data.Preferences
import ch.elvinix.florapp.net.request.HttpRequest
import ch.elvinix.florapp.net.request.RefreshAccessTokenRequest
import ch.elvinix.florapp.net.request.RequestAccessTokenRequest

import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.net.URL
import java.net.URLEncoder

/**
 * OAuth login (authorization code with PKCE) and the stored tokens and user. Tokens from a login
 * are held here until finalizeLogin stores them together with the user, so a login that is not
 * confirmed leaves the stored user and tokens as they were.
 */
class OAuthLoginManager(application: Application, savedInstanceState: Bundle? = null) :
    CredentialsProvider, UserManager {

    companion object {
        private val TAG = OAuthLoginManager::class.simpleName

        private const val AUTHORIZATION_URL = "https://auth.plantportal.example/oauth2/authorize"
        private const val CLIENT_ID = "ch.elvinix.florapp"
        // A public client: PKCE stands in for the secret, so an empty one is sent.
        private const val CLIENT_SECRET = ""
        private const val REDIRECT_URL = "ch.elvinix.florapp:/oauth2redirect"

        private const val KEY_STATE = "oauthState"
        private const val KEY_ACCESS_TOKEN = "oauthAccessToken"
        private const val KEY_REFRESH_TOKEN = "oauthRefreshToken"
    }

    private val preferences = Preferences.instance(application)

    /**
     * The state sent with the last authorization URL; a redirect must carry it back.
     */
    private var state: String? = savedInstanceState?.getString(KEY_STATE)

    private var loginTokens: AuthorizationTokens? = savedInstanceState?.let { bundle ->
        val accessToken = bundle.getString(KEY_ACCESS_TOKEN)
        val refreshToken = bundle.getString(KEY_REFRESH_TOKEN)
        if (accessToken != null && refreshToken != null) AuthorizationTokens(accessToken, refreshToken) else null
    }

    override val userInfo: UserInfo?
        get() = preferences.userInfo

    override val isAuthenticated: Boolean
        get() = preferences.authorizationTokens != null

    override val authorization: String?
        get() = (loginTokens ?: preferences.authorizationTokens)?.let { "Bearer ${it.accessToken}" }

    override fun refreshCredentials(): Boolean {
        val tokens = loginTokens ?: preferences.authorizationTokens ?: return false
        val newTokens = try {
            RefreshAccessTokenRequest(CLIENT_ID, CLIENT_SECRET).execute(tokens.refreshToken)
        } catch (e: Exception) {
            Log.w(TAG, "Cannot refresh the access token", e)
            return false
        }
        if (loginTokens != null) {
            loginTokens = newTokens
        } else {
            preferences.authorizationTokens = newTokens
        }
        return true
    }

    /**
     * The user info stays, so the next login can tell whether another person signs in.
     */
    override fun logout() {
        preferences.authorizationTokens = null
    }

    fun authenticationUrl(codes: AuthenticationCodes, language: String): String {
        state = codes.state
        val url = AUTHORIZATION_URL +
                "?response_type=code" +
                "&client_id=$CLIENT_ID" +
                "&redirect_uri=${URLEncoder.encode(REDIRECT_URL, "UTF-8")}" +
                "&code_challenge=${codes.codeChallenge}" +
                "&code_challenge_method=S256" +
                "&state=${codes.state}" +
                "&ui_locales=$language"
        return HttpRequest.serverUrl(URL(url)).toString()
    }

    /**
     * The code of a redirect to the app that carries the state of the last authorization URL,
     * otherwise null.
     */
    fun authorizationCodeFromUrl(url: String): String? {
        val uri = redirectUri(url) ?: return null
        if (state == null || uri.getQueryParameter("state") != state) {
            return null
        }
        return uri.getQueryParameter("code")
    }

    fun isAccessDeniedUrl(url: String): Boolean {
        return redirectUri(url)?.getQueryParameter("error") == "access_denied"
    }

    /**
     * Exchanges the code for tokens; they are stored by finalizeLogin.
     */
    fun requestAccessToken(code: String, codes: AuthenticationCodes): Boolean {
        return try {
            loginTokens = RequestAccessTokenRequest(CLIENT_ID, CLIENT_SECRET)
                .execute(code, codes.codeVerifier, REDIRECT_URL)
            true
        } catch (e: Exception) {
            Log.w(TAG, "Cannot request an access token", e)
            false
        }
    }

    fun finalizeLogin(userInfo: UserInfo) {
        loginTokens?.let { preferences.authorizationTokens = it }
        loginTokens = null
        preferences.userInfo = userInfo
        FirebaseCrashlytics.getInstance().setUserId("${userInfo.username} (${userInfo.personId.value})")
    }

    fun saveInstanceState(bundle: Bundle) {
        bundle.putString(KEY_STATE, state)
        loginTokens?.let {
            bundle.putString(KEY_ACCESS_TOKEN, it.accessToken)
            bundle.putString(KEY_REFRESH_TOKEN, it.refreshToken)
        }
    }

    private fun redirectUri(url: String): Uri? {
        return if (url.startsWith("$REDIRECT_URL?")) Uri.parse(url) else null
    }
}
