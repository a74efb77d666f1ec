package ch.elvinix.florapp.net.request.exception

import ch.elvinix.florapp.Application
import ch.elvinix.florapp.R

/**
 * Keeps the response body so elviNixError can pull out the server's validation messages.
 */
class BadRequestException(responseBody: String?) : HttpException("Bad request", 400, responseBody) {

    override fun getLocalizedMessage(): String {
        return Application.instance.getString(R.string.network_bad_request)
    }

}
