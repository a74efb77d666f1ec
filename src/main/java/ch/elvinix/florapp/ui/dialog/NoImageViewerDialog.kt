/*
 * Shows an error alert with the no_image_viewer_text message. Its only button, OK, closes it
 * without setting any result.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Dialog
import android.os.Bundle
import ch.elvinix.florapp.R
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment

class NoImageViewerDialog : BaseDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.error)
            .setMessage(R.string.no_image_viewer_text)
            .setPositiveButton(R.string.ok)
            .create()
    }
}
