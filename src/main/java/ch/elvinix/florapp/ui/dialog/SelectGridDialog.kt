/*
 * Shows the fixed set of grid resolutions, using each value's toString as its label. The tapped
 * Grid goes to setResult with RESULT_OK under the "grid" key, and the companion reader casts it
 * back from the bundle.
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
import ch.elvinix.florapp.domain.model.Grid
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment

class SelectGridDialog : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        // There is no undefined entry, so every row is a real Grid and the reader can promise a
        // non-null result.
        val items: Array<Grid> =
            arrayOf(Grid.GRID_1, Grid.GRID_5, Grid.GRID_10, Grid.GRID_25, Grid.GRID_50, Grid.GRID_100)
        val adapter =
            ArrayAdapter(requireContext(), R.layout.simple_list_item, items.map { grid ->
                grid.toString()
            })
        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.mission_report_grid_resolution_short)
            .setAdapter(adapter) { _: AlertDialog, which: Int ->
                setResult(RESULT_OK, bundleOf("grid" to items[which]))
            }.create()
    }

    companion object {
        /**
         * The trailing cast applies to both branches; it throws when the key is absent or holds
         * another type, so pass only a bundle produced by this dialog.
         */
        fun grid(bundle: Bundle): Grid {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getSerializable("grid", Grid::class.java)
            } else {
                bundle.getSerializable("grid")
            } as Grid
        }
    }
}
