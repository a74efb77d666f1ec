/*
 * Shows a synchronization error message with an OK button that reports RESULT_OK through
 * setResult. The message text travels in the arguments under "message".
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import androidx.core.os.bundleOf
import ch.elvinix.florapp.R
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment

class SynchronizationErrorDialog() : BaseDialogFragment() {
    /**
     * The error may be null; it is stored as is and handed to setMessage unchanged.
     */
    constructor(error: String?) : this() {
        arguments = bundleOf(
            "message" to error
        )
    }

    companion object {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        // Only the OK button calls setResult here.
        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.synchronization_error_title)
            .setMessage(requireArguments().getString("message"))
            .setPositiveButton(R.string.ok) { _ ->
                setResult(Activity.RESULT_OK)
            }
            .create()
    }
}
