/*
 * Exception raised for a request that was canceled, with a fixed message.
 */
package ch.elvinix.florapp.net.request.exception

class CanceledException : RuntimeException("Request canceled")
