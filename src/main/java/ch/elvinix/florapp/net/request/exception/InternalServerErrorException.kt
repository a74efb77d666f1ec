/*
 * Reports a 500 response with a localized message, while keeping the body so validation text can
 * be read.
 */
package ch.elvinix.florapp.net.request.exception

import ch.elvinix.florapp.Application
import ch.elvinix.florapp.R

class InternalServerErrorException(responseBody: String?) : HttpException("Internal server error", 500, responseBody) {

    override fun getLocalizedMessage(): String {
        return Application.instance.getString(R.string.network_internal_server_error)
    }

}
