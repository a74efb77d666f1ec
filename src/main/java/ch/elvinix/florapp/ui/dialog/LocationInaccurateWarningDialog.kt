/*
 * Asks the user to confirm saving although the location is inaccurate. Save reports RESULT_OK with
 * no data, and cancel sets no result here.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import ch.elvinix.florapp.R
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment

class LocationInaccurateWarningDialog : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.location_inaccurate_warning_title)
            .setMessage(R.string.location_inaccurate_warning_text)
            .setPositiveButton(R.string.save) {
                // Only the positive button sets a result, so the caller can continue the save when
                // it sees RESULT_OK.
                setResult(Activity.RESULT_OK)
            }
            .setNegativeButton(R.string.cancel)
            .create()
    }
}
