/*
 * Base for requests that can be cancelled. Subclasses register the HttpRequest they run, cancel()
 * sets a flag and aborts that request, and checkCanceled throws CanceledException once the flag is
 * set.
 */
package ch.elvinix.florapp.net.request

import ch.elvinix.florapp.net.request.exception.CanceledException
import ch.elvinix.florapp.util.Cancellable

abstract class CancellableRequest : Cancellable {

    private var cancelled = false

    private var request: HttpRequest? = null

    protected fun setRequest(request: HttpRequest): HttpRequest {
        this.request = request
        return request
    }

    override fun cancel() {
        cancelled = true
        // request is still null if cancel() arrives before setRequest; the flag alone then makes
        // the next checkCanceled throw.
        request?.cancel()
    }

    protected fun checkCanceled() {
        if (cancelled) {
            throw CanceledException()
        }
    }
}
