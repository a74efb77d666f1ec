package ch.elvinix.florapp.ui.activity.backup

import android.app.Application
import android.net.Uri
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ch.elvinix.florapp.data.BackupGenerator
import ch.elvinix.florapp.util.Util

class BackupViewModel(application: Application) : AndroidViewModel(application) {

  companion object {
    private val TAG = BackupViewModel::class.simpleName
  }

  sealed class State {
    /**
     * Display a progress of the backup job.
     */
    class Backup(val percent: Int) : State()

    /**
     * Backup is done. [fileName] is the name of the written file.
     */
    class Done(val success: Boolean, val fileName: String? = null) : State()

    /**
     * An error occurred during backup.
     */
    class Error(val errorMessage: String?) : State()
  }

  private val _state = MutableLiveData<State>()
  val state: LiveData<State>
    get() = _state

  /**
   * A null file means that the user cancelled the file selection.
   */
  fun setFile(backupFile: Uri?) {
    if (backupFile != null) {
      startBackup(backupFile)
    } else {
      _state.value = State.Done(false)
    }
  }

  private fun startBackup(backupFile: Uri) {
    _state.value = State.Backup(0)

    Thread(Runnable {
      try {
        BackupGenerator(getApplication()).backup(getApplication(), backupFile) { progress -> _state.postValue(State.Backup(progress)) }

        val fileName = Util.getFileNameFromUri(getApplication(), backupFile)
        _state.postValue(State.Done(true, fileName))
      } catch (e: Exception) {
        Log.e(TAG, "Cannot write backup to $backupFile: ${e.message}")
        _state.postValue(State.Error(e.localizedMessage))
      }
    }).start()
  }
}
