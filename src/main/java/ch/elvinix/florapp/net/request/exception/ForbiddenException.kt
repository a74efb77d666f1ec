package ch.elvinix.florapp.net.request.exception

import ch.elvinix.florapp.Application
import ch.elvinix.florapp.R

/**
 * No response body is passed on, so elviNixError is always null.
 */
class ForbiddenException : HttpException("Access forbidden", 403) {

    override fun getLocalizedMessage(): String {
        return Application.instance.getString(R.string.network_forbidden)
    }

}
