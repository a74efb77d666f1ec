/*
 * Asks the user to confirm deleting an observation. The delete button sets RESULT_OK with null
 * extras; cancel has no handler, so a result is reported only on confirmation.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity.RESULT_OK
import android.app.Dialog
import android.os.Bundle
import ch.elvinix.florapp.R
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment

class DeleteObservationDialog : BaseDialogFragment() {

    /**
     * The dialog is returned unshown; the fragment itself displays it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        return AlertDialogBuilder(requireContext())
                .setTitle(R.string.delete_observation_title)
                .setMessage(R.string.delete_observation_text)
                .setPositiveButton(R.string.delete) { _ -> setResult(RESULT_OK, null) }
                .setNegativeButton(R.string.cancel)
                .create()
    }
}
