package ch.elvinix.florapp.net.request

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

// Runs the blocking request on the IO dispatcher and cancels it when the coroutine is cancelled.
internal suspend fun <R : CancellableRequest, T> withCancellableRequest(
    request: R,
    block: (R) -> T,
): T {
    return withContext(Dispatchers.IO) {
        suspendCancellableCoroutine {
            it.invokeOnCancellation {
                request.cancel()
            }
            // block runs synchronously on the IO thread, after the cancellation handler is
            // installed.
            val result = block(request)
            // The result is handed back only after block has returned.
            it.resume(result)
        }
    }
}
