/*
 * Asks whether to quit the current observation or stay. Only the positive quit button sets
 * RESULT_OK, with no extras; the stay button is given no handler, so choosing it reports nothing
 * through setResult.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity.RESULT_OK
import android.app.Dialog
import android.os.Bundle
import ch.elvinix.florapp.R
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment

class CancelObservationDialog : BaseDialogFragment() {

    /**
     * The dialog is returned unshown; the fragment itself displays it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        return AlertDialogBuilder(requireContext())
                .setTitle(R.string.cancel_observation_title)
                .setMessage(R.string.cancel_observation_text)
                .setPositiveButton(R.string.cancel_observation_quit) { _ -> setResult(RESULT_OK) }
                .setNegativeButton(R.string.cancel_observation_stay)
                .create()
    }
}
