/*
 * A 401 response; it has no override, so it shows the generic status message.
 */
package ch.elvinix.florapp.net.request.exception

class UnauthorizedException : HttpException("Unauthorized", 401)
