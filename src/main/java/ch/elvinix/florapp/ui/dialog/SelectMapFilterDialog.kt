/*
 * Builds a list of map filter types paired with their labels, with the neophytes entry present
 * only when Flavor.isInvasivApp is true. The tapped pair's filter type goes to setResult with
 * RESULT_OK under the "filter" key, and the companion reader casts it back. Labels and types share
 * one list of pairs, so a row index selects both.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity.RESULT_OK
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import ch.elvinix.florapp.Flavor
import ch.elvinix.florapp.R
import ch.elvinix.florapp.ui.activity.map.MapFilterType
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment

class SelectMapFilterDialog : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        // listOfNotNull drops the null branch, so row positions depend on the flavor: without it
        // the list is OBSERVATIONS and MISSIONS, and which=1 gives MISSIONS; with it, which=1
        // gives NEOPHYTES and MISSIONS moves to 2.
        val items = listOfNotNull(
            MapFilterType.OBSERVATIONS to getString(R.string.select_map_filter_observations),
            // Neophytes filter only in the invasive flavor
            if (Flavor.isInvasivApp) {
                MapFilterType.NEOPHYTES to getString(R.string.select_map_filter_neophytes)
            } else {
                null
            },
            MapFilterType.MISSIONS to getString(R.string.select_map_filter_missions),
        )
        val adapter =
            ArrayAdapter(requireContext(), R.layout.simple_list_item, items.map { (_, name) -> name })
        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.select_map_filter_title)
            .setAdapter(adapter) { _: AlertDialog, which: Int ->
                setResult(RESULT_OK, bundleOf("filter" to items[which].first))
            }.create()
    }

    companion object {
        /**
         * The cast covers both API branches and throws if the key is missing or holds another
         * type, so pass only this dialog's result bundle.
         */
        fun filter(bundle: Bundle): MapFilterType {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getSerializable("filter", MapFilterType::class.java)
            } else {
                bundle.getSerializable("filter")
            } as MapFilterType
        }
    }
}
