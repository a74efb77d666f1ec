/*
 * Reports a 404 response with a localized message; no response body is kept.
 */
package ch.elvinix.florapp.net.request.exception

import ch.elvinix.florapp.Application
import ch.elvinix.florapp.R

class NotFoundException : HttpException("Not found", 404) {

    override fun getLocalizedMessage(): String {
        return Application.instance.getString(R.string.network_not_found)
    }

}
