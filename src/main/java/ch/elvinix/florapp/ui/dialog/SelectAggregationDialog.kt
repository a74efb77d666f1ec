/*
 * Builds a single-choice list of aggregation values, headed by a null entry, and passes the tapped
 * value to setResult with RESULT_OK under the key "aggregation". The companion function reads that
 * same key back out of the result bundle, so the key string must match in both places.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import androidx.core.os.bundleOf
import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.Aggregation
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment
import ch.elvinix.florapp.ui.dialog.adapter.AggregationAdapter

class SelectAggregationDialog : BaseDialogFragment() {

    companion object {

        @JvmStatic
        fun aggregation(data: Bundle): Aggregation? {
            // From API 33 the typed getSerializable overload is used; older releases fall back to
            // the untyped call with a safe cast, which yields null for a missing key or a value of
            // another type.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                data.getSerializable("aggregation", Aggregation::class.java)
            } else {
                data.getSerializable("aggregation") as? Aggregation
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        // Row positions equal indexes into this list because the click handler looks up items[i],
        // so row 0 returns null.
        val items = listOf(
            null,
            Aggregation.GROWING_SOLITARILY,
            Aggregation.CLUMPS_OR_DENSE_GROUPS,
            Aggregation.SMALL_PATCHES_OR_CUSHIONS,
            Aggregation.SMALL_COLONIES_OR_LARGER_CARPETS,
            Aggregation.LARGE_STANDS
        )

        val adapter = AggregationAdapter(items, true)

        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.select_aggregation_title)
            .setAdapter(adapter) { _, i ->
                setResult(Activity.RESULT_OK, bundleOf("aggregation" to items[i]))
            }
            .create()
    }

}
