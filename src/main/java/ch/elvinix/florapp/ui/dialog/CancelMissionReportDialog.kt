/*
 * Asks for confirmation before abandoning a mission report. Only the negative button, the one that
 * cancels the report, sets RESULT_OK; the positive button, which goes back to editing, is given no
 * handler, so choosing it sets no result.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity.RESULT_OK
import android.app.Dialog
import android.os.Bundle
import ch.elvinix.florapp.R
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment

class CancelMissionReportDialog : BaseDialogFragment() {

    /**
     * The dialog is returned unshown; the fragment itself displays it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        return AlertDialogBuilder(requireContext())
                .setTitle(R.string.cancel_mission_report_title)
                .setMessage(R.string.cancel_mission_report_text)
                .setPositiveButton(R.string.cancel_mission_report_edit)
                .setNegativeButton(R.string.cancel_mission_report_cancel) { _ -> setResult(RESULT_OK) }
                .create()
    }
}
