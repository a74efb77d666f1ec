/*
 * Uploads a mission report passed in through the intent, with the screen driven entirely by the
 * view model's state. Uploading shows a progress dialog, Error shows an error dialog that finishes
 * on OK or cancel, and Unauthorized launches login. Done closes the dialog, sets RESULT_OK and
 * finishes. At most one dialog is held in `dialog`, because each show closes the previous one
 * first. A successful login restarts the upload through startUpload, while any other login result
 * finishes the activity.
 */
package ch.elvinix.florapp.ui.activity.uploadmissionreport

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.domain.model.missions.MissionReport
import ch.elvinix.florapp.ui.activity.uploadmissionreport.UploadMissionReportViewModel.State
import ch.elvinix.florapp.ui.common.activity.BaseTransparentActivity
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.ProgressDialogBuilder
import ch.elvinix.florapp.util.extension.viewModels

class UploadMissionReportActivity : BaseTransparentActivity() {

    /**
     * The report is read lazily on first access; the non-null cast throws if the extra is absent,
     * so callers must launch through intent().
     */
    private val viewModel by viewModels {
        val report = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(EXTRA_REPORT, MissionReport::class.java) as MissionReport
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra(EXTRA_REPORT) as MissionReport
        }

        UploadMissionReportViewModel(application, report)
    }

    private var dialog: Dialog? = null

    /**
     * Registered as a field initializer so the launcher exists before the activity is started, as
     * the result API requires.
     */
    private val loginAction = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            viewModel.startUpload()
        } else {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel.state.observe(this) { state ->
            when (state) {
                State.Done -> {
                    closeDialog()
                    setResult(RESULT_OK)
                    finish()
                }
                is State.Error -> {
                    showErrorDialog(state.errorMessage)
                }
                State.Unauthorized -> {
                    showLoginProcess()
                }
                State.Uploading -> {
                    showProgressDialog()
                }
            }
        }
    }

    private fun showProgressDialog() {
        closeDialog()

        dialog = ProgressDialogBuilder(this)
            .setTitle(R.string.upload_mission_report_progress)
            .show()
    }

    private fun showErrorDialog(message: String?) {
        closeDialog()

        dialog = AlertDialogBuilder(this)
            .setTitle(R.string.upload_mission_report_error)
            .setMessage(message)
            .setOnCancelListener { finish() }
            .setPositiveButton(R.string.ok) { finish() }
            .show()
    }

    private fun showLoginProcess() {
        closeDialog()

        loginAction.launch(DependencyProvider.loginActivity(this))
    }

    private fun closeDialog() {
        dialog?.dismiss()
        // Clearing the reference makes closeDialog safe to call repeatedly, as every show method
        // and onDestroy do.
        dialog = null
    }

    override fun onDestroy() {
        // Dismisses any open dialog before the window goes away, so no dialog outlives the
        // activity.
        closeDialog()
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_REPORT = "report"

        /**
         * The report travels as a Serializable extra and is read back by the viewModel initializer
         * under the same key.
         */
        fun intent(context: Context, report: MissionReport): Intent {
            val intent = Intent(context, UploadMissionReportActivity::class.java)
            intent.putExtra(EXTRA_REPORT, report)
            return intent
        }

    }

}
