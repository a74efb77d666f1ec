/*
 * Shows population-size classes plus an undefined choice, and returns the picked class, or null
 * for undefined, under "populationSize". The sizes array and the mapped labels share indices, so
 * the row index from the click picks the matching entry. populationSize() reads that entry back
 * from the result bundle.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity.RESULT_OK
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.core.os.bundleOf
import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.PopulationSize
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment
import ch.elvinix.florapp.util.Strings

class SelectPopulationSizeDialog : BaseDialogFragment() {

    companion object {

        /**
         * Yields null for the undefined choice, and also for a missing or mismatched entry.
         */
        @JvmStatic
        fun populationSize(bundle: Bundle): PopulationSize? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getSerializable("populationSize", PopulationSize::class.java)
            } else {
                bundle.getSerializable("populationSize") as? PopulationSize
            }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        // Row 0 is the undefined entry. For example, which = 0 gives sizes[0] = null in the
        // result, while which = 6 gives SIX_TO_TEN.
        val sizes = arrayOf(
            null, // null is mapped to undefined
            PopulationSize.ONE,
            PopulationSize.TWO,
            PopulationSize.THREE,
            PopulationSize.FOUR,
            PopulationSize.FIVE,
            PopulationSize.SIX_TO_TEN,
            PopulationSize.MORE_THAN_TEN,
        )

        val adapter =
            ArrayAdapter(
                requireContext(),
                R.layout.simple_list_item,
                sizes.map { s ->
                    if (s != null) {
                        Strings.populationSize(requireContext(), s)
                    } else {
                        getString(R.string.undefined)
                    }
                },
            )

        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.select_population_size_title)
            .setAdapter(adapter) { _, which ->
                setResult(RESULT_OK, bundleOf("populationSize" to sizes[which]))
            }
            .create()
    }
}
