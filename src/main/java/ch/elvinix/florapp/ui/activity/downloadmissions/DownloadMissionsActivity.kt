/*
 * Runs the mission download flow as a series of dialogs over a transparent activity, driven by the
 * states that DownloadMissionsViewModel emits. onCreate observes the view model's state, and
 * handleState maps each state to a login launch, a progress or error dialog, a download-size
 * question, a download progress bar, or finish. The user's answers go back through
 * continueAfterLogin, continueAfterDownloadQuestion and cancel. currentDialog and
 * currentDialogType together track the one visible dialog, and each show method skips work when
 * its dialog type is already on screen, so repeated deliveries of the same state do not stack
 * dialogs.
 */
package ch.elvinix.florapp.ui.activity.downloadmissions

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannedString
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.core.text.toSpannable
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.ui.common.activity.BaseTransparentActivity
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.ProgressDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.setProgress
import ch.elvinix.florapp.util.SpannableBuilder
import ch.elvinix.florapp.util.Util

class DownloadMissionsActivity : BaseTransparentActivity() {

    /**
     * Tags which dialog currentDialog is; NONE means no dialog is held.
     */
    private enum class VisibleDialog {
        NONE,
        SYNCHRONIZE,
        SYNCHRONIZE_ERROR,
        DOWNLOAD_QUESTION,
        DOWNLOAD,
        DOWNLOAD_ERROR,
        NO_MISSIONS,
    }

    private var currentDialog: AlertDialog? = null

    private val viewModel: DownloadMissionsViewModel by viewModels()

    private var currentDialogType = VisibleDialog.NONE

    /**
     * Only RESULT_OK continues the flow; a cancelled or failed login finishes the activity.
     */
    private val login = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == RESULT_OK) {
            viewModel.continueAfterLogin()
        }
        else {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null states are ignored; LiveData delivers the latest state to a new observer, so a
        // recreated activity rebuilds its dialog from it.
        viewModel.state.observe(this) { state -> state?.let(::handleState) }
    }

    override fun onDestroy() {
        super.onDestroy()
        closeDialog()
    }

    private fun handleState(state: DownloadMissionsViewModel.State) {
        // Login does not touch currentDialog; Done finishes, and onDestroy then dismisses whatever
        // dialog is still open.
        when (state) {
            is DownloadMissionsViewModel.State.Login -> login.launch(DependencyProvider.loginActivity(this))
            is DownloadMissionsViewModel.State.Synchronize -> showSynchronizeDialog()
            is DownloadMissionsViewModel.State.SynchronizeError -> showSynchronizeErrorDialog(state.errorMessage)
            is DownloadMissionsViewModel.State.DownloadQuestion -> showDownloadQuestionDialog(state.downloadSize)
            is DownloadMissionsViewModel.State.Download -> showDownloadDialog(state.percent)
            is DownloadMissionsViewModel.State.DownloadError -> showDownloadErrorDialog(state.errorMessage)
            is DownloadMissionsViewModel.State.Done -> finish()
        }
    }

    private fun showSynchronizeDialog() {
        // Guards against rebuilding the same progress dialog when Synchronize is delivered again.
        if (currentDialogType == VisibleDialog.SYNCHRONIZE) {
            return
        }
        closeDialog()
        currentDialogType = VisibleDialog.SYNCHRONIZE
        currentDialog = ProgressDialogBuilder(this)
            .setTitle(R.string.download_missions_progress)
            .show()
    }

    private fun showSynchronizeErrorDialog(errorMessage: String?) {
        if (currentDialogType == VisibleDialog.SYNCHRONIZE_ERROR) {
            return
        }
        closeDialog()

        // The base error text is always shown; a non-null errorMessage is added after a blank line
        // with the Addon style, giving for example base text, "\n\n", then the server's message.
        var text: Spannable = SpannedString(getString(R.string.download_missions_error)).toSpannable()
        if (errorMessage != null) {
            val builder = SpannableBuilder(text.toString())
            builder.append("\n\n")
            builder.append(errorMessage, SpannableBuilder.Addon(this))
            text = builder.spannable
        }
        // Set after closeDialog, because closeDialog resets the type to NONE.
        currentDialogType = VisibleDialog.SYNCHRONIZE_ERROR
        currentDialog = AlertDialogBuilder(this)
            .setTitle(R.string.error)
            .setMessage(text)
            .setOnCancelListener { finish() }
            .setPositiveButton(R.string.ok) { finish() }
            .show()
    }

    /**
     * Same layout as the synchronize error with its own base string; OK and cancel both finish the
     * activity.
     */
    private fun showDownloadErrorDialog(errorMessage: String?) {
        if (currentDialogType == VisibleDialog.DOWNLOAD_ERROR) {
            return
        }
        closeDialog()

        var text: Spannable = SpannedString(getString(R.string.download_missions_download_error)).toSpannable()
        if (errorMessage != null) {
            val builder = SpannableBuilder(text.toString())
            builder.append("\n\n")
            builder.append(errorMessage, SpannableBuilder.Addon(this))
            text = builder.spannable
        }
        currentDialogType = VisibleDialog.DOWNLOAD_ERROR
        currentDialog = AlertDialogBuilder(this)
            .setTitle(R.string.error)
            .setMessage(text)
            .setOnCancelListener { finish() }
            .setPositiveButton(R.string.ok) { finish() }
            .show()
    }

    private fun showDownloadQuestionDialog(size: Long) {
        if (currentDialogType == VisibleDialog.DOWNLOAD_QUESTION) {
            return
        }
        closeDialog()

        // {size} is replaced by Util.formatSize(size) with the Highlight style applied to the
        // inserted text.
        val text = SpannableBuilder(this, R.string.download_missions_download_question_text)
            .replace("{size}", Util.formatSize(size), SpannableBuilder.Highlight(this))
        currentDialogType = VisibleDialog.DOWNLOAD_QUESTION
        // Each exit reports an answer to the view model: true only from the download button, false
        // from the cancel button or from cancelling the dialog.
        currentDialog = AlertDialogBuilder(this)
            .setTitle(R.string.download_missions_download_question_title)
            .setMessage(text.spannable)
            .setPositiveButton(R.string.download_missions_download) { viewModel.continueAfterDownloadQuestion(true) }
            .setNegativeButton(R.string.cancel) { viewModel.continueAfterDownloadQuestion(false) }
            .setOnCancelListener { viewModel.continueAfterDownloadQuestion(false) }
            .show()
    }

    /**
     * Unlike the other show methods, this one does not return early: the first call builds a
     * determinate progress dialog, and later calls only move its bar, so states of 10 then 45
     * update one dialog.
     */
    private fun showDownloadDialog(percent: Int) {
        if (currentDialogType != VisibleDialog.DOWNLOAD) {
            closeDialog()
            currentDialogType = VisibleDialog.DOWNLOAD
            // Cancelling this dialog is forwarded to viewModel.cancel instead of finishing
            // directly.
            currentDialog = ProgressDialogBuilder(this)
                .setTitle(R.string.download_missions_images)
                .setDeterminate(true)
                .setOnCancelListener { viewModel.cancel() }
                .show()
        }
        // Update the progress of the already visible dialog as well
        currentDialog?.setProgress(percent)
    }

    private fun closeDialog() {
        currentDialog?.dismiss()
        // Resetting the type lets the next show method pass its same-type guard.
        currentDialogType = VisibleDialog.NONE
        currentDialog = null
    }

    companion object {

        fun intent(context: Context) = Intent(context, DownloadMissionsActivity::class.java)
    }
}
