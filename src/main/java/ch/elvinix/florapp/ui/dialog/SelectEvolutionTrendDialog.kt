/*
 * Lets the user pick an evolution trend from a fixed list that starts with an undefined entry, and
 * reports the pick to setResult with RESULT_OK under the "evolution" key. The companion reader
 * restores the trend from that bundle. Shown labels and stored values come from one array, so each
 * row index is also the value index.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity.RESULT_OK
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.EvolutionTrend
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment
import ch.elvinix.florapp.util.Strings

class SelectEvolutionTrendDialog : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        // Index 0 (null) means undefined and is separate from UNKNOWN in the last place; tapping
        // row 6 stores UNKNOWN, while row 0 stores null.
        val items: Array<EvolutionTrend?> = arrayOf(
            null,
            EvolutionTrend.STRONG_DECREASE,
            EvolutionTrend.DECREASE,
            EvolutionTrend.STABLE,
            EvolutionTrend.INCREASE,
            EvolutionTrend.STRONG_INCREASE,
            EvolutionTrend.UNKNOWN
        )
        val adapter = ArrayAdapter(requireContext(), R.layout.simple_list_item, items.map { evolution ->
            if (evolution != null) {
                Strings.evolutionTrend(requireContext(), evolution)
            } else {
                getString(R.string.undefined)
            }
        })
        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.mission_report_evolution)
            .setAdapter(adapter) { _: AlertDialog, which: Int ->
                setResult(RESULT_OK, bundleOf("evolution" to items[which]))
            }.create()
    }

    companion object {
        fun evolution(bundle: Bundle): EvolutionTrend? {
            // Picks the typed or untyped getSerializable by API level; either way a missing or
            // mismatched value comes back as null.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getSerializable("evolution", EvolutionTrend::class.java)
            }else{
                bundle.getSerializable("evolution") as? EvolutionTrend
            }
        }
    }
}
