/*
 * Lets the user choose a zip file to create, then shows the backup's progress, error or end, all
 * driven by BackupViewModel's state. onCreate opens the document picker on the first start only.
 * The picker's result goes to setFile, which starts the backup or reports Done(false) when nothing
 * was picked. handleState turns each State into a dialog or finishes the activity, and a success
 * hands the file name back through the result intent.
 */
package ch.elvinix.florapp.ui.activity.backup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import ch.elvinix.florapp.R
import ch.elvinix.florapp.ui.common.activity.BaseTransparentActivity
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.ProgressDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.setProgress
import ch.elvinix.florapp.util.SpannableBuilder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Counterpart of the restore screen: asks for a file to write and backs the data up into it.
 */
class BackupActivity : BaseTransparentActivity() {

    private val viewModel: BackupViewModel by viewModels()

    /**
     * The one dialog on screen; closeDialog dismisses and clears it before another replaces it,
     * and onDestroy closes it together with the activity.
     */
    private var currentDialog: AlertDialog? = null

    private val selectExportFileAction =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val uri = result.data?.data

            // A cancelled picker or a missing uri becomes null, which the view model reports as an
            // unsuccessful Done, so the activity finishes without a result.
            viewModel.setFile(if (result.resultCode == Activity.RESULT_OK) uri else null)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The file is asked for only once; a recreated activity keeps the view model's state.
        if (savedInstanceState == null) {
            showFilePicker()
        }

        viewModel.state.observe(this, this::handleState)
    }

    override fun onDestroy() {
        super.onDestroy()

        closeDialog()
    }

    private fun handleState(state: BackupViewModel.State) {
        when (state) {
            is BackupViewModel.State.Backup -> showBackupDialog(state.percent)
            is BackupViewModel.State.Error -> showErrorDialog(state.errorMessage)
            is BackupViewModel.State.Done -> handleDone(state.success, state.fileName)
        }
    }

    private fun showFilePicker() {
        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
            type = "application/zip"
            addCategory(Intent.CATEGORY_OPENABLE)
            // The suggested name stamps the current time to the minute, formatted in the US
            // locale; the user may change it in the picker.
            putExtra(Intent.EXTRA_TITLE, "backup_${SimpleDateFormat("yyyyMMdd_HHmm", Locale.US).format(Date())}.zip")
        }

        selectExportFileAction.launch(intent)
    }

    private fun showBackupDialog(percent: Int) {
        // Built only on the first Backup state; later states move the progress of the same dialog.
        if (currentDialog == null) {
            currentDialog = ProgressDialogBuilder(this).setTitle(R.string.backup_progress)
                .setDeterminate(true)
                .show()
        }

        currentDialog?.setProgress(percent)
    }

    private fun showErrorDialog(message: String?) {
        // Replaces the progress dialog; both ways of leaving the error dialog finish the activity
        // without a result.
        closeDialog()
        val text = SpannableBuilder(this, R.string.backup_error)

        if (message != null) {
            text.append("\n\n")
            text.append(message, SpannableBuilder.Addon(this))
        }

        currentDialog =
            AlertDialogBuilder(this).setTitle(R.string.error)
                .setMessage(text.spannable)
                .setOnCancelListener { finish() }
                .setPositiveButton(R.string.ok) { finish() }
                .show()
    }

    private fun handleDone(success: Boolean, fileName: String?) {
        closeDialog()

        // On failure no result is set, so the caller gets RESULT_CANCELED.
        if (success) {
            // return the written file name to the caller
            val data = Intent()
            data.putExtra("fileName", fileName)

            setResult(Activity.RESULT_OK, data)
        }

        finish()
    }

    private fun closeDialog() {
        currentDialog?.dismiss()
        currentDialog = null
    }

    companion object {
        fun intent(context: Context): Intent {
            return Intent(context, BackupActivity::class.java)
        }

        /**
         * This is only valid for a RESULT_OK result, because the cast throws when the extra is
         * absent.
         */
        fun fileName(intent: Intent): String = intent.getStringExtra("fileName") as String
    }
}
