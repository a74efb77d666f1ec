/*
 * Uploads one mission report and exposes its progress as LiveData. Construction starts the upload,
 * and startUpload can be called again to retry. It sets Unauthorized or Uploading synchronously,
 * then on an IO coroutine sends the request, marks the report uploaded and saves it, posting Done,
 * Unauthorized or Error.
 */
package ch.elvinix.florapp.ui.activity.uploadmissionreport

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.domain.model.missions.MissionReport
import ch.elvinix.florapp.net.request.UploadMissionReportRequest
import ch.elvinix.florapp.net.request.exception.UnauthorizedException
import ch.elvinix.florapp.util.ensureDuration
import ch.elvinix.florapp.util.extension.application
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UploadMissionReportViewModel(
    application: Application,
    val report: MissionReport
) : AndroidViewModel(application) {

    sealed class State {
        object Unauthorized : State()
        object Uploading : State()
        object Done: State()
        /**
         * The message may be null, since it comes from the exception's localizedMessage.
         */
        class Error(val errorMessage: String?): State()
    }

    private val _state = MutableLiveData<State>()

    val state: LiveData<State>
        get() = _state

    init {
        startUpload()
    }

    fun startUpload() {

        // Without an authenticated user no request is made and the state stays Unauthorized.
        if (!DependencyProvider.userManager(application).isAuthenticated) {
            _state.value = State.Unauthorized
            return
        }

        _state.value = State.Uploading

        viewModelScope.launch(Dispatchers.IO) {
            val creds = DependencyProvider.credentialsProvider(application)
            val request = UploadMissionReportRequest(creds)

            try {
                // Upload takes at least one second so the progress state stays visible
                ensureDuration(1000) {
                    request.execute(report)

                    // Reached only if execute did not throw, so a failed upload is never saved as
                    // uploaded.
                    report.uploaded = true
                    DependencyProvider.domainService(application).saveMissionReport(report)
                }

                // postValue is used because this runs on an IO thread, not the main thread.
                _state.postValue(State.Done)
            } catch (e: UnauthorizedException) {
                _state.postValue(State.Unauthorized)
            } catch (e: Exception) {
                _state.postValue(State.Error(e.localizedMessage))
            }
        }
    }
}
