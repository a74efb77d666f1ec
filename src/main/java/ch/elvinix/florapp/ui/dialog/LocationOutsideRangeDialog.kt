/*
 * Shows an information alert whose text has its {xmin}, {xmax}, {ymin} and {ymax} placeholders
 * filled with the bounds of LocationInfo's accepted X and Y ranges. Each bound is inserted with
 * the Highlight style. The single OK button only closes the alert and sets no result.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Dialog
import android.os.Bundle
import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.LocationInfo
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment
import ch.elvinix.florapp.util.SpannableBuilder
import ch.elvinix.florapp.util.SpannableBuilder.Highlight

class LocationOutsideRangeDialog : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        // first and last are the inclusive ends of each range, so a range of 10..20 fills {xmin}
        // with 10 and {xmax} with 20.
        val message = SpannableBuilder(requireContext(), R.string.location_outside_range_text)
            .replace("{xmin}", LocationInfo.acceptedXRange.first.toString(), Highlight(requireContext()))
            .replace("{xmax}", LocationInfo.acceptedXRange.last.toString(), Highlight(requireContext()))
            .replace("{ymin}", LocationInfo.acceptedYRange.first.toString(), Highlight(requireContext()))
            .replace("{ymax}", LocationInfo.acceptedYRange.last.toString(), Highlight(requireContext()))
        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.location_outside_range_title)
            .setMessage(message.spannable)
            .setPositiveButton(R.string.ok)
            .create()
    }
}
