package ch.elvinix.florapp.net.service

import ch.elvinix.florapp.domain.model.HierarchicalProject
import ch.elvinix.florapp.net.request.DownloadProjectsRequest
import ch.elvinix.florapp.net.request.exception.CanceledException
import ch.elvinix.florapp.net.request.exception.UnauthorizedException
import ch.elvinix.florapp.net.user.CredentialsProvider
import kotlin.concurrent.thread

/**
 * Downloads the project tree on its own thread. The outcome goes to the listener once; when no
 * listener is set at that moment, it goes to the next one that is set.
 */
class DownloadProjectsService {

    enum class Status {
        SUCCESS,
        UNAUTHORIZED,
        ERROR,
        CANCELED,
    }

    /**
     * Called on the download thread.
     */
    fun interface Listener {
        fun onFinished(status: Status, errorMessage: String?)
    }

    var credentialsProvider: CredentialsProvider? = null

    var listener: Listener? = null
        @Synchronized set(value) {
            field = value
            notifyListener()
        }

    /**
     * The downloaded projects, set before SUCCESS is reported.
     */
    var projects: List<HierarchicalProject> = emptyList()
        private set

    private var result: Pair<Status, String?>? = null

    fun start() {
        val request = DownloadProjectsRequest(checkNotNull(credentialsProvider) { "No credentials provider" })
        thread {
            val result = try {
                projects = request.execute()
                Pair(Status.SUCCESS, null)
            } catch (e: UnauthorizedException) {
                Pair(Status.UNAUTHORIZED, null)
            } catch (e: CanceledException) {
                Pair(Status.CANCELED, null)
            } catch (e: Exception) {
                Pair(Status.ERROR, e.localizedMessage ?: e.toString())
            }
            finish(result)
        }
    }

    @Synchronized
    private fun finish(result: Pair<Status, String?>) {
        this.result = result
        notifyListener()
    }

    private fun notifyListener() {
        val listener = listener ?: return
        val (status, errorMessage) = result ?: return
        result = null
        listener.onFinished(status, errorMessage)
    }
}
