/*
 * Shows a single-choice list of special locations from the domain service, headed by an
 * "undefined" entry, and reports the tapped entry as the dialog result. onCreateDialog builds
 * bold-coded labels and a matching value list, and the click handler stores the element at the
 * tapped position, possibly null, under a private key. The companion's specialLocation reads that
 * value back, so callers never handle the key themselves.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannedString
import android.text.style.StyleSpan
import android.widget.ArrayAdapter

import androidx.core.os.bundleOf

import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.domain.model.SpecialLocation
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment

class SelectSpecialLocationDialog : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val domainService = DependencyProvider.domainService(requireContext())
        val specialLocations = domainService.specialLocations()
        // The leading null entry stands for "undefined"
        val specialLocationsWithUndefined = listOf(null) + specialLocations
        val adapter = ArrayAdapter(requireContext(), R.layout.simple_list_item,
            specialLocationsWithUndefined.map { specialLocation ->
                specialLocation?.let {
                    // Only the code part is bold: code "A1" with name "Park" gives the label "A1
                    // Park", with the bold span covering indexes 0 to 2.
                    SpannableString("${it.code} ${it.name}").also { spannable ->
                        spannable.setSpan(StyleSpan(Typeface.BOLD), 0, it.code.length, 0)
                    }
                } ?: SpannedString(getString(R.string.undefined))
            })

        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.select_special_location_title)
            .setAdapter(adapter) { _, which ->
                setResult(Activity.RESULT_OK, bundleOf(SPECIAL_LOCATION_KEY to specialLocationsWithUndefined[which]))
            }
            .create()
    }

    companion object {
        @JvmStatic
        fun specialLocation(args: Bundle) = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) args.getSerializable(
            SPECIAL_LOCATION_KEY,
            SpecialLocation::class.java
        ) else {
            @Suppress("DEPRECATION") args.getSerializable(SPECIAL_LOCATION_KEY)
        }) as? SpecialLocation

        private const val SPECIAL_LOCATION_KEY = "specialLocation"
    }
}
