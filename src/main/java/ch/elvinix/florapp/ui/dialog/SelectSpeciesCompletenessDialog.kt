/*
 * Offers a fixed set of species completeness values plus an "undefined" entry, and returns the
 * picked value in a result bundle that the companion's completeness reads back. Labels come from
 * Strings.speciesCompleteness. The click handler indexes the same array the labels were mapped
 * from, so positions stay aligned.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.widget.ArrayAdapter

import androidx.core.os.bundleOf

import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.SpeciesCompleteness
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment
import ch.elvinix.florapp.util.Strings

class SelectSpeciesCompletenessDialog : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        // Index 0 is null for "undefined". Reordering this array reorders both the labels and the
        // returned values, since which indexes it directly.
        val completenesses = arrayOf<SpeciesCompleteness?>(null, SpeciesCompleteness.COMPLETE,
            SpeciesCompleteness.PARTIALLY_COMPLETE, SpeciesCompleteness.INCOMPLETE)
        val adapter = ArrayAdapter(requireContext(), R.layout.simple_list_item, completenesses.map { completeness ->
            completeness?.let { Strings.speciesCompleteness(requireContext(), it) } ?: getString(R.string.undefined)
        })

        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.select_species_completeness_title)
            .setAdapter(adapter) { _, which ->
                setResult(Activity.RESULT_OK, bundleOf(COMPLETENESS_KEY to completenesses[which]))
            }
            .create()
    }

    companion object {
        @JvmStatic
        fun completeness(args: Bundle) = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) args.getSerializable(
            COMPLETENESS_KEY,
            SpeciesCompleteness::class.java
        ) else {
            @Suppress("DEPRECATION") args.getSerializable(COMPLETENESS_KEY)
        }) as? SpeciesCompleteness

        private const val COMPLETENESS_KEY = "completeness"
    }
}
