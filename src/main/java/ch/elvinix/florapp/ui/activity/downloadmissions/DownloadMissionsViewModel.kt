/*
 * Drives the mission download screen as a state machine published through LiveData. On creation it
 * either asks for login or starts a sync on the IO dispatcher. The sync downloads missions,
 * uploads tracklogs and measures the missing overlays. The UI answers the resulting state through
 * continueAfterLogin or continueAfterDownloadQuestion. The overlay download then posts progress
 * states and can be stopped by cancel(), which finds the running downloader through
 * cancellableJob.
 */
package ch.elvinix.florapp.ui.activity.downloadmissions

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.net.MissionOverlaysDownloader
import ch.elvinix.florapp.net.MissionsDownloader
import ch.elvinix.florapp.net.TracklogsUploader
import ch.elvinix.florapp.net.request.exception.UnauthorizedException
import ch.elvinix.florapp.util.Cancellable
import ch.elvinix.florapp.util.extension.application
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DownloadMissionsViewModel(application: Application) : AndroidViewModel(application) {

    sealed class State {
        object Login : State()
        object Synchronize : State()
        object Done : State()
        /**
         * Nullable because localizedMessage is passed on unchanged, unlike DownloadError, which
         * falls back to toString().
         */
        class SynchronizeError(val errorMessage: String?) : State()
        class DownloadQuestion(val downloadSize: Long) : State()
        class Download(val percent: Int) : State()
        class DownloadError(val errorMessage: String) : State()
    }

    private val _state = MutableLiveData<State?>()
    val state: LiveData<State?>
        get() = _state

    /**
     * Atomic because the IO coroutine sets it while cancel() reads it from the main thread.
     */
    private val cancellableJob = AtomicReference<Cancellable?>()
    /**
     * Written only on the main thread, since the coroutine switches to Main to set it, so
     * continueAfterLogin reads it without racing the sync.
     */
    private var missionsSynchronized = false

    init {
        val userManager = DependencyProvider.userManager(application)

        if (userManager.isAuthenticated) {
            synchronizedMissionData()
        } else {
            _state.value = State.Login
        }
    }

    fun cancel() {
        cancellableJob.get()?.cancel()
        // With no download running the reference is null and only the state changes.
        _state.value = State.Done
    }

    fun continueAfterLogin() {
        // A Login state reached through a failed sync leaves this false, so login restarts the
        // sync; true means the sync finished and only overlays remain.
        if (missionsSynchronized) {
            downloadOverlays()
        } else {
            synchronizedMissionData()
        }
    }

    fun continueAfterDownloadQuestion(download: Boolean) {
        if (download) {
            downloadOverlays()
        } else {
            _state.value = State.Done
        }
    }

    private fun synchronizedMissionData() {
        _state.value = State.Synchronize
        // Reset first, so a sync that fails or needs login is repeated rather than skipped.
        missionsSynchronized = false

        viewModelScope.launch(Dispatchers.IO) {
            try {
                MissionsDownloader().download(application, false)
                TracklogsUploader().upload(application)

                val missingOverlaysSize = MissionOverlaysDownloader().missingOverlaysTotalSize(application)

                // A total of 0 means nothing is missing, so the screen finishes without asking.
                if (missingOverlaysSize > 0) {
                    _state.postValue(State.DownloadQuestion(missingOverlaysSize))
                } else {
                    _state.postValue(State.Done)
                }

                withContext(Dispatchers.Main) {
                    missionsSynchronized = true
                }
            } catch (e: UnauthorizedException) {
                _state.postValue(State.Login)
            } catch (e: Exception) {
                _state.postValue(State.SynchronizeError(e.localizedMessage))
            }
        }
    }

    private fun downloadOverlays() {
        _state.value = State.Download(0)
        viewModelScope.launch(Dispatchers.IO) {
            downloadOverlaysWork()
        }
    }

    /**
     * Runs on the IO dispatcher. The downloader is kept in cancellableJob while it runs, so
     * cancel() stops it; each new percent is posted as a Download state.
     */
    private fun downloadOverlaysWork() {
        // The progress callback runs on the download thread, hence postValue rather than setting
        // value.
        val downloader = MissionOverlaysDownloader { percent -> _state.postValue(State.Download(percent)) }
        cancellableJob.set(downloader)
        try {
            downloader.download(application)
            _state.postValue(State.Done)
        } catch (e: Exception) {
            _state.postValue(State.DownloadError(e.localizedMessage ?: e.toString()))
        } finally {
            // Cleared in finally so a later cancel() has nothing stale to stop.
            cancellableJob.set(null)
        }
    }
}
