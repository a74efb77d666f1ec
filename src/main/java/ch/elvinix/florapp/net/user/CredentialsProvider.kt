package ch.elvinix.florapp.net.user

/**
 * Supplies the Authorization header of HttpRequest.
 */
interface CredentialsProvider {

    /**
     * The value of the Authorization header, or null to send none.
     */
    val authorization: String?

    /**
     * Called once after a 401. True when new credentials are in place and the request may be sent
     * again.
     */
    fun refreshCredentials(): Boolean
}
