/*
 * Lets the user pick an abundance unit, or none, from a list and passes it to setResult under
 * "unit". The companion reader turns the result bundle back into an AbundanceUnit.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.core.os.bundleOf
import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.AbundanceUnit
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment
import ch.elvinix.florapp.util.Strings

class SelectUnitDialog : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        // Row 0 is null, labelled "undefined". Choosing it passes null back instead of a unit.
        val units = arrayOf(null, AbundanceUnit.INDIVIDUALS, AbundanceUnit.TUFTS_CUSHIONS, AbundanceUnit.SPROUTS, AbundanceUnit.AREA)

        val adapter = ArrayAdapter(
            requireContext(), R.layout.simple_list_item,
            units.map { abundanceUnit -> abundanceUnit?.let { Strings.abundanceUnit(requireContext(), it) } ?: getString(R.string.undefined) }
        )

        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.select_unit_title)
            .setAdapter(adapter) { _, which ->
                setResult(Activity.RESULT_OK, bundleOf("unit" to units[which]))
            }
            .create()
    }

    companion object {

        /**
         * Marked static so Java callers can call SelectUnitDialog.unit(bundle) without going
         * through Companion.
         */
        @JvmStatic
        fun unit(bundle: Bundle): AbundanceUnit? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) bundle.getSerializable("unit", AbundanceUnit::class.java)
            else bundle.getSerializable("unit") as? AbundanceUnit
    }
}
