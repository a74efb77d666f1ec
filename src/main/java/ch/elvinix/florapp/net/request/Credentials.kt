/*
 * Supplies an HTTP Basic authorization value from a fixed username and password, recomputed on
 * each read; refreshCredentials always returns false.
 */
package ch.elvinix.florapp.net.request

import android.util.Base64

import ch.elvinix.florapp.net.user.CredentialsProvider

class Credentials(val username: String, val password: String) : CredentialsProvider {

    override val authorization: String
        get() {
            val bytes = "$username:$password".toByteArray(Charsets.UTF_8)
            // NO_WRAP keeps the Base64 text on one line, as a header value needs.
            return "Basic ${Base64.encodeToString(bytes, Base64.NO_WRAP)}"
        }

    override fun refreshCredentials(): Boolean {
        return false
    }
}
