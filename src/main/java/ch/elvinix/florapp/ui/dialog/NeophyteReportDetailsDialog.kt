/*
 * Lists neophyte report details in an alert, with each row rendered by
 * NeophyteReportDetailsAdapter and an OK button that only closes it. The list is copied into an
 * ArrayList, which bundleOf stores as a Serializable, and onCreateDialog reads it back with
 * getSerializable.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import androidx.core.os.bundleOf
import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.NeophyteReportDetails
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment
import ch.elvinix.florapp.ui.dialog.adapter.NeophyteReportDetailsAdapter

class NeophyteReportDetailsDialog : BaseDialogFragment {
    constructor() : super()

    constructor(details: List<NeophyteReportDetails>) : this() {
        arguments = bundleOf("details" to ArrayList(details))
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        val arguments = requireArguments()
        // API 33 added a typed getSerializable overload, and older versions use the deprecated
        // untyped one. Both results are cast to a list of details.
        val details = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            arguments.getSerializable("details", ArrayList::class.java) as ArrayList<NeophyteReportDetails>
        else @Suppress("DEPRECATION") arguments.getSerializable("details") as ArrayList<NeophyteReportDetails>

        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.neophyte_report_details_title)
            .setAdapter(NeophyteReportDetailsAdapter(details), null)
            .setPositiveButton(R.string.ok, null)
            .create()
    }

    companion object
}
