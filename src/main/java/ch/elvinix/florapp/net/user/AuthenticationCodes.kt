package ch.elvinix.florapp.net.user

import android.util.Base64

import java.security.MessageDigest
import java.security.SecureRandom

/**
 * The codes of one login attempt (PKCE, RFC 7636): the verifier goes with the token request, its
 * SHA-256 challenge and the state with the authorization URL.
 */
class AuthenticationCodes {

    val codeVerifier: String = randomCode()

    val codeChallenge: String =
        encode(MessageDigest.getInstance("SHA-256").digest(codeVerifier.toByteArray(Charsets.US_ASCII)))

    val state: String = randomCode()

    private fun randomCode(): String {
        // 32 random bytes give 43 URL-safe characters, the shortest verifier RFC 7636 allows.
        val bytes = ByteArray(32)
        random.nextBytes(bytes)
        return encode(bytes)
    }

    private fun encode(bytes: ByteArray): String =
        Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)

    companion object {
        private val random = SecureRandom()
    }
}
