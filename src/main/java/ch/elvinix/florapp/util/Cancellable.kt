package ch.elvinix.florapp.util

/**
 * Something running that can be cancelled, such as a request or a download.
 */
interface Cancellable {
    fun cancel()
}
