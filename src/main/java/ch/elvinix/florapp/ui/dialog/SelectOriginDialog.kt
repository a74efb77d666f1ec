/*
 * Shows a single-choice list of the eight Origin values and returns the tapped one. onCreateDialog
 * builds an array of Origin values and a list of their localized titles in the same order, so a
 * tapped row index maps straight back to its Origin. The click hands that value to setResult under
 * the key "origin", which the companion's origin() reads back from the result bundle.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity.RESULT_OK
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.core.os.bundleOf
import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.Origin
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment
import ch.elvinix.florapp.util.Strings

class SelectOriginDialog : BaseDialogFragment() {

    companion object {

        /**
         * Reads the Origin stored under "origin", using the typed getSerializable overload from
         * API 33 (TIRAMISU) on and the untyped one before it. The entry must be present, because
         * the non-null cast fails on a missing value.
         */
        @JvmStatic
        fun origin(bundle: Bundle): Origin =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getSerializable("origin", Origin::class.java) as Origin
            } else {
                bundle.getSerializable("origin") as Origin
            }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        val origins = arrayOf(
            Origin.NATURAL,
            Origin.SUBSPONTANEOUS,
            Origin.CULTIVATED,
            Origin.UNCLEAR,
            Origin.ADVENTITIOUS,
            Origin.OFFICIAL_REINTRODUCTION,
            Origin.UNOFFICIAL_REINTRODUCTION,
            Origin.UNDEFINED,
        )

        val titles = origins.map { o -> Strings.origin(requireContext(), o) }

        val adapter =
            ArrayAdapter(requireContext(), R.layout.simple_list_item, titles)

        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.select_origin_title)
            .setAdapter(adapter) { _, which ->
                setResult(RESULT_OK, bundleOf("origin" to origins[which]))
            }
            .create()
    }
}
