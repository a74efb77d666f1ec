package ch.elvinix.florapp.ui.activity.restore

import android.app.Application
import android.net.Uri
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.BackupRestorer
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.net.request.DownloadProjectsRequest
import ch.elvinix.florapp.util.Util
import ch.elvinix.florapp.util.extension.application

class RestoreViewModel(application: Application) : AndroidViewModel(application) {

  companion object {
    private val TAG = RestoreViewModel::class.simpleName
  }

  sealed class State {
    /**
     * No user is logged in: inform the user.
     */
    object LoginHint : State()

    /**
     * Ask the user to login.
     */
    object Login : State()

    /**
     * Ask the user to select a backup file to restore.
     */
    object GetFile : State()

    /**
     * The user is asked to confirm overwriting of all locally stored projects. [fileName] is the name of the file to be restored.
     */
    class OverwriteWarning(val fileName: String) : State()

    /**
     * The backup was done by a different user: inform the user.
     */
    class OtherUserWarning(val currentUser: String, val backupUser: String) : State()

    /**
     * Display a progress of the restore job.
     */
    class Restore(val percent: Int) : State()

    /**
     * Restore is done. Display success or failure.
     */
    class Done(val success: Boolean, val fileName: String? = null) : State()

    /**
     * An error occurred during restore.
     */
    class Error(val errorMessage: String?) : State()
  }

  private val _state = MutableLiveData<State>()
  val state: LiveData<State>
    get() = _state

  /**
   * Set only by setFile; both continue methods that read it throw if it was never set.
   */
  private lateinit var backupFile: Uri

  init {
    val user = DependencyProvider.userManager(application)
    if (!user.isAuthenticated) {
      // Ask the user to at least login before restoring a backup.
      _state.value = State.LoginHint
    } else {
      _state.value = State.GetFile
    }
  }

  fun setFile(backupFile: Uri) {
    this.backupFile = backupFile
    // Display a confirmation that locally stored projects will be overwritten
    _state.value = State.OverwriteWarning(Util.getFileNameFromUri(application, backupFile))
  }

  fun continueAfterLoginHint() {
    _state.value = State.Login
  }

  fun continueAfterLogin() {
    val user = DependencyProvider.userManager(application)
    if (!user.isAuthenticated) {
      // Still not logged in: show the login step again.
      _state.value = State.Login
    } else {
      _state.value = State.GetFile
    }
  }

  fun continueAfterOverwriteWarning(confirm: Boolean) {
    if (confirm) {
      // Check if the backup was made by the current user
      val backupRestorer = BackupRestorer(getApplication())
      val metaData = backupRestorer.metaData(backupFile)
      if (metaData == null) {
        _state.value = State.Error(application.getString(R.string.restore_error_no_metadata))
        return
      }

      // Without user info the name is "?", so the backup user normally won't match and the warning
      // is shown.
      val currentUser = DependencyProvider.userManager(application).userInfo?.username ?: "?"
      val backupUser = metaData.user
      if (backupUser != currentUser) {
        _state.value = State.OtherUserWarning(currentUser, backupUser)
        return
      }

      startRestore(backupFile)
    } else {
      _state.value = State.Done(false)
    }
  }

  fun continueAfterOtherUserWarning(confirm: Boolean) {
    if (confirm) {
      startRestore(backupFile)
    } else {
      _state.value = State.Done(false)
    }
  }

  private fun startRestore(backupFile: Uri) {
    // Posted synchronously before the worker starts, so the UI leaves the warning screen at once.
    _state.value = State.Restore(0)

    Thread(Runnable {
      try {
        val backupRestorer = BackupRestorer(getApplication())
        // Restore progress is scaled to 0–90 so the last tenth stays free for the project
        // download; for example, 50 becomes 50*90/100 = 45. postValue is needed because this runs
        // off the main thread.
        backupRestorer.restore(backupFile) { progress -> _state.postValue(State.Restore(progress*90/100)) }

        // Download the project list
        downloadProjects()

        // Send the file name through the completed state so that the UI can work with it
        val fileName = Util.getFileNameFromUri(getApplication(), backupFile)

        // Send completed message
        _state.postValue(State.Restore(100))
        // LiveData keeps only the latest of several pending postValue calls, so this pause gives
        // the main thread a chance to show 100 before Done replaces it.
        Thread.sleep(100)
        _state.postValue(State.Done(true, fileName))
      } catch (e: Exception) {
        Log.e(TAG, "Cannot restore backup from $backupFile: ${e.message}")
        // Any failure in restore or file-name lookup ends here; the message may be null.
        _state.postValue(State.Error(e.localizedMessage))
      }
    }).start()
  }

  private fun downloadProjects() {
    val domainService = DependencyProvider.domainService(application)
    try {
      val projects = DownloadProjectsRequest(DependencyProvider.credentialsProvider(application)).execute()
      domainService.saveProjects(projects)
    } catch (e: Exception) {
      Log.e(TAG, "Cannot download projects: ${e.message}")
      // A failed download leaves an empty project list, and the restore is still reported as
      // successful.
      domainService.saveProjects(emptyList())
    }
  }
}
