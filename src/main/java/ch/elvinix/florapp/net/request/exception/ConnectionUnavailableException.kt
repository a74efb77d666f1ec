/*
 * Signals that no network connection is available, showing the user a localized message from app
 * resources.
 */
package ch.elvinix.florapp.net.request.exception

import ch.elvinix.florapp.Application
import ch.elvinix.florapp.R

class ConnectionUnavailableException : RuntimeException("Connection unavailable") {

    override fun getLocalizedMessage(): String {
        return Application.instance.getString(R.string.network_connection_unavailable)
    }

}
