/*
 * Signals that the server could not be reached, showing a localized message from app resources.
 */
package ch.elvinix.florapp.net.request.exception

import ch.elvinix.florapp.Application
import ch.elvinix.florapp.R

class ServerUnavailableException : RuntimeException("Server unavailable") {

    override fun getLocalizedMessage(): String {
        return Application.instance.getString(R.string.network_server_unavailable)
    }

}
