/*
 * Returns the error dialog supplied by Google Play services instead of a custom alert. The status
 * code that isGooglePlayServicesAvailable reports for this context is passed to getErrorDialog
 * with request code 0.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Dialog
import android.os.Bundle
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment
import com.google.android.gms.common.GoogleApiAvailability

class NoPlayServicesDialog : BaseDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        return GoogleApiAvailability.getInstance().let { availability ->
            val code = availability.isGooglePlayServicesAvailable(requireContext())
            availability.getErrorDialog(requireActivity(), code, 0) as Dialog
        }
    }
}
