/*
 * Runs a restore flow by watching a view model's state and turning each state into a dialog, a
 * login screen, a file picker or a finished result. At most one dialog is open at a time. It is
 * held in currentDialog, and its kind is held in currentDialogType, so a repeated state does not
 * stack copies of the same dialog. Dialog choices and results from launched screens go back to the
 * view model through its continue calls and setFile, and the next state it emits decides what
 * appears. On success, the restored file name is returned to the caller as a result extra, which
 * the companion's fileName reads.
 */
package ch.elvinix.florapp.ui.activity.restore

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.ui.common.activity.BaseTransparentActivity
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.ProgressDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.setProgress
import ch.elvinix.florapp.util.SpannableBuilder

class RestoreActivity : BaseTransparentActivity() {

    private val viewModel: RestoreViewModel by viewModels()

    /**
     * Show methods check this to skip rebuilding a dialog that is already up, and closeDialog
     * resets it to NONE.
     */
    private var currentDialogType: VisibleDialog = VisibleDialog.NONE
    private var currentDialog: AlertDialog? = null

    /**
     * Launchers are registered as property initializers because activity result launchers must be
     * registered before the activity reaches the started state.
     */
    private val loginAction =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // login successful, proceed to next step
                viewModel.continueAfterLogin()
            } else {
                // login failed or canceled, finish activity
                finish()
            }
        }

    private val selectImportFileAction =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val data = result.data
            val uri = data?.data // get the URI of the selected file

            // Both conditions are needed, so an OK result that carries no URI still finishes the
            // activity.
            if (result.resultCode == Activity.RESULT_OK && uri != null) {
                viewModel.setFile(uri)
            } else {
                // no file selected or canceled, finish activity
                finish()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The observer is bound to this activity's lifecycle, and handleState runs for each state
        // it receives.
        viewModel.state.observe(this, this::handleState)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Dismissing here keeps an open dialog from outliving the destroyed activity's window.
        closeDialog()
    }

    private fun handleState(state: RestoreViewModel.State) {
        // Login and GetFile have no already-shown guard, so each delivery of those states launches
        // the screen again, while the dialog states check currentDialogType first.
        when (state) {
            is RestoreViewModel.State.LoginHint -> showLoginHintDialog()
            is RestoreViewModel.State.Login -> performLogin()
            is RestoreViewModel.State.GetFile -> showFilePicker()
            is RestoreViewModel.State.OverwriteWarning -> showOverwriteWarningDialog(state.fileName)
            is RestoreViewModel.State.OtherUserWarning -> showOtherUserWarningDialog(
                state.currentUser,
                state.backupUser
            )

            is RestoreViewModel.State.Restore -> showRestoreDialog(state.percent)
            is RestoreViewModel.State.Error -> showErrorDialog(state.errorMessage)
            is RestoreViewModel.State.Done -> handleDone(state.success, state.fileName)
        }
    }

    private fun showLoginHintDialog() {
        if (currentDialogType == VisibleDialog.LOGIN_HINT) {
            // already displayed
            return
        }


        // The previous dialog is closed before the new type is set, because closeDialog resets the
        // type to NONE.
        closeDialog()
        currentDialogType = VisibleDialog.LOGIN_HINT
        // Cancelling with back or an outside tap leads to the same call as OK, so this hint cannot
        // stop the flow.
        currentDialog =
            AlertDialogBuilder(this).setTitle(R.string.restore_login_title)
                .setMessage(R.string.restore_login_text)
                .setOnCancelListener { viewModel.continueAfterLoginHint() }
                .setPositiveButton(R.string.ok) { viewModel.continueAfterLoginHint() }
                .show()
    }

    private fun performLogin() {
        // Launching a screen sets no dialog type, so currentDialogType stays NONE while the login
        // screen is open.
        closeDialog()

        val intent = DependencyProvider.loginActivity(this)
        loginAction.launch(intent)
    }

    private fun showFilePicker() {
        // The system document picker is opened with any MIME type and only entries that can be
        // opened as a stream, and its result carries the chosen content URI.
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            type = "*/*" // all file types
            addCategory(Intent.CATEGORY_OPENABLE) // only openable files
        }

        // start the file picker activity
        selectImportFileAction.launch(intent)
    }

    private fun showOverwriteWarningDialog(fileName: String) {
        if (currentDialogType == VisibleDialog.OVERWRITE_WARNING) {
            // already displayed
            return
        }

        closeDialog()
        // The {backupFile} placeholder in the string resource is replaced by the file name, drawn
        // in the highlight style.
        val message = SpannableBuilder(this, R.string.restore_overwrite_text)
            .replace("{backupFile}", fileName, SpannableBuilder.Highlight(this))

        currentDialogType = VisibleDialog.OVERWRITE_WARNING
        // Cancelling counts as declining and sends the same false as the negative button.
        currentDialog =
            AlertDialogBuilder(this).setTitle(R.string.restore_overwrite_title)
                .setMessage(message.spannable)
                .setOnCancelListener { viewModel.continueAfterOverwriteWarning(false) }
                .setPositiveButton(R.string.restore_import) { viewModel.continueAfterOverwriteWarning(true) }
                .setNegativeButton(R.string.cancel) { viewModel.continueAfterOverwriteWarning(false) }
                .show()
    }

    private fun showOtherUserWarningDialog(currentUser: String, backupUser: String) {
        if (currentDialogType == VisibleDialog.OTHER_USER_WARNING) {
            // already displayed
            return
        }

        closeDialog()
        val message = SpannableBuilder(this, R.string.restore_other_user_text)
            .replace("{backupUser}", backupUser, SpannableBuilder.Highlight(this))
            .replace("{currentUser}", currentUser, SpannableBuilder.Highlight(this))

        currentDialogType = VisibleDialog.OTHER_USER_WARNING
        currentDialog =
            AlertDialogBuilder(this).setTitle(R.string.restore_other_user_title)
                .setMessage(message.spannable)
                .setOnCancelListener { viewModel.continueAfterOtherUserWarning(false) }
                .setPositiveButton(R.string.restore_import) { viewModel.continueAfterOtherUserWarning(true) }
                .setNegativeButton(R.string.cancel) { viewModel.continueAfterOtherUserWarning(false) }
                .show()
    }

    private fun showRestoreDialog(percent: Int) {
        // Unlike the other dialogs, the progress dialog survives repeated Restore states: only the
        // first builds it. For example, states of 10, 40 and 80 percent move one dialog three
        // times.
        if (currentDialogType != VisibleDialog.RESTORING) {
            closeDialog()

            currentDialogType = VisibleDialog.RESTORING
            currentDialog = ProgressDialogBuilder(this).setTitle(R.string.restore_progress)
                .setDeterminate(true)
                .show()
        }

        currentDialog?.setProgress(percent)
    }

    private fun showErrorDialog(message: String?) {
        if (currentDialogType == VisibleDialog.ERROR) {
            // already displayed
            return
        }

        closeDialog()
        val text = SpannableBuilder(this, R.string.restore_error)

        // With a null message only the generic restore_error text is shown; otherwise a blank line
        // and the message in the Addon style follow it.
        if (message != null) {
            text.append("\n\n")
            text.append(message, SpannableBuilder.Addon(this))
        }

        currentDialogType = VisibleDialog.ERROR
        // Both buttons finish without setting a result, so the caller gets the default
        // RESULT_CANCELED.
        currentDialog =
            AlertDialogBuilder(this).setTitle(R.string.error)
                .setMessage(text.spannable)
                .setOnCancelListener { finish() }
                .setPositiveButton(R.string.ok) { finish() }
                .show()
    }

    private fun handleDone(success: Boolean, fileName: String?) {
        closeDialog()

        // On failure no result is set, so the caller also sees RESULT_CANCELED.
        if (success) {
            // return the restored file name to the caller
            val data = Intent()
            // This key must match the one read by the companion's fileName.
            data.putExtra("fileName", fileName)

            setResult(Activity.RESULT_OK, data)
        }

        finish()
    }

    private fun closeDialog() {
        currentDialogType = VisibleDialog.NONE

        // A null dialog is skipped by the safe call, so calling this with nothing open only resets
        // the type.
        currentDialog?.dismiss()
        currentDialog = null
    }

    private enum class VisibleDialog {
        NONE,
        LOGIN_HINT,
        OVERWRITE_WARNING,
        OTHER_USER_WARNING,
        RESTORING,
        ERROR
    }

    companion object {
        /**
         * Builds an explicit intent for this activity, meant to be launched for a result that
         * fileName can then read.
         */
        fun intent(context: Context): Intent {
            return Intent(context, RestoreActivity::class.java)
        }

        /**
         * The cast throws when the extra is absent or null, so call this only with the data of an
         * OK result.
         */
        fun fileName(intent: Intent): String = intent.getStringExtra("fileName") as String
    }
}
