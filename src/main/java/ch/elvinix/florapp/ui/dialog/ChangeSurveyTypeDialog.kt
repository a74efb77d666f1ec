/*
 * Asks the user to confirm changing the survey type. The positive change button sets RESULT_OK
 * with no extras; cancel is given no handler, so a caller sees a result only when the change is
 * confirmed.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity.RESULT_OK
import android.app.Dialog
import android.os.Bundle
import ch.elvinix.florapp.R
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment

class ChangeSurveyTypeDialog : BaseDialogFragment() {

    /**
     * The dialog is returned unshown; the fragment itself displays it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        return AlertDialogBuilder(requireContext())
                .setTitle(R.string.change_survey_type_title)
                .setMessage(R.string.change_survey_type_text)
                .setPositiveButton(R.string.change_survey_type_change) { _ -> setResult(RESULT_OK) }
                .setNegativeButton(R.string.cancel)
                .create()
    }
}
