/*
 * Confirmation alert for the reset_sync texts. The reset button reports RESULT_OK with no data.
 * Cancel closes the dialog without setting a result here, so a caller sees the OK result only
 * after a confirmed reset.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import ch.elvinix.florapp.R
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment

class ResetSyncDialog : BaseDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.reset_sync_title)
            .setMessage(R.string.reset_sync_text)
            .setPositiveButton(R.string.reset_sync_reset) { _ ->
                setResult(Activity.RESULT_OK)
            }
            .setNegativeButton(R.string.cancel)
            .create()
    }
}
