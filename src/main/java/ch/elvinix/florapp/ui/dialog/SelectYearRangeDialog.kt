/*
 * Lets the user tick any of eight year ranges, starting from the set given to the constructor, and
 * reports the choice through setResult. Each tap updates both a mutable set and a parallel
 * checked-state array. Apply returns RESULT_OK with the set under "filter", the same key the
 * arguments use, so filter() can read either bundle. Remove returns a separate code with no data.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import androidx.core.os.bundleOf
import ch.elvinix.florapp.R
import ch.elvinix.florapp.ui.activity.sectoroccurrences.YearFilter
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment

class SelectYearRangeDialog() : BaseDialogFragment() {
    /**
     * The set is copied into a HashSet so the bundle holds a serializable set that onCreateDialog
     * can cast back to HashSet.
     */
    constructor(filter: Set<YearFilter>) : this() {
        arguments = bundleOf(
            "filter" to filter.toHashSet()
        )
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        fun filter(arguments: Bundle): Set<YearFilter> {
            // This unchecked cast only works on bundles whose "filter" entry is a set of
            // YearFilter, as both the arguments and the Apply result are.
            return arguments.getSerializableExt<Any>("filter") as Set<YearFilter>
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        // Order matters: entry i here must be the range labelled by entry i of the display strings
        // below, because taps are mapped back by index.
        val items = arrayOf(
            YearFilter.LAST_FIVE_YEARS,
            YearFilter.PENULTIMATE_FIVE_YEARS,
            YearFilter.PENULTIMATE_TEN_YEARS,
            YearFilter.UNTIL_TWENTY_YEARS_AGO,
            YearFilter.FROM_1967_UNTIL_1982,
            YearFilter.BEFORE_1967,
            YearFilter.UNKNOWN_BUT_PROBABLE,
            YearFilter.UNKNOWN_BUT_POSSIBLE,
        )
        val selected = arguments?.getSerializableExt("filter") as HashSet<YearFilter>
        // This holds the checked state per item; for example, a set holding only BEFORE_1967 gives
        // true only at index 5.
        val selectedItems = items.map { selected.contains(it) }.toBooleanArray()

        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.select_year_range_title)
            .setMultiChoiceItems(
                arrayOf(
                    "${YearFilter.LAST_FIVE_YEARS} (${getString(R.string.select_year_range_last_five_years)})",
                    "${YearFilter.PENULTIMATE_FIVE_YEARS} (${getString(R.string.select_year_range_penultimate_five_years)})",
                    "${YearFilter.PENULTIMATE_TEN_YEARS} (${getString(R.string.select_year_range_penultimate_ten_years)})",
                    "${YearFilter.UNTIL_TWENTY_YEARS_AGO}",
                    "${YearFilter.FROM_1967_UNTIL_1982}",
                    getString(R.string.select_year_range_before_1967),
                    getString(R.string.select_year_range_unknown_but_probable),
                    getString(R.string.select_year_range_unknown_but_possible),
                ),
                selectedItems,
            ) { _, which, isChecked ->
                selectedItems[which] = isChecked
                // Keeps the set in step with the checkboxes; for example, unticking index 2
                // removes PENULTIMATE_TEN_YEARS.
                if (isChecked) {
                    selected.add(items[which])
                } else {
                    selected.remove(items[which])
                }
            }
            .setPositiveButton(R.string.select_year_range_apply) { _ ->
                setResult(Activity.RESULT_OK, bundleOf("filter" to selected))
            }
            .setNegativeButton(R.string.select_year_range_remove) { _ ->
                // result code 1 signals that the filter is removed
                setResult(Activity.RESULT_FIRST_USER)
            }
            .create()
    }
}
