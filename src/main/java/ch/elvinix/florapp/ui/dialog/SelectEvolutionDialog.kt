/*
 * Shows a one-choice list of evolution values and hands the tapped value to setResult with
 * RESULT_OK under the "evolution" key. The companion reader takes that value back out of the
 * result bundle. The labels and the value lookup are both built from the same array, so a tapped
 * position maps directly to the matching value.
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
import ch.elvinix.florapp.domain.model.Evolution
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment
import ch.elvinix.florapp.util.Strings

class SelectEvolutionDialog : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        // Null sits at index 0 as the undefined choice, so tapping it stores null, and the reader
        // then returns null.
        val items: Array<Evolution?> =
            arrayOf(null, Evolution.EXTINCT, Evolution.DECREASING, Evolution.STABLE, Evolution.INCREASING)
        val adapter =
            ArrayAdapter(requireContext(), R.layout.simple_list_item, items.map { evolution ->
                if (evolution != null) {
                    Strings.evolution(requireContext(), evolution)
                } else {
                    getString(R.string.undefined)
                }
            })
        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.select_evolution_title)
            .setAdapter(adapter) { _: AlertDialog, which: Int ->
                setResult(RESULT_OK, bundleOf("evolution" to items[which]))
            }.create()
    }

    companion object {
        @JvmStatic
        fun evolution(bundle: Bundle): Evolution? {
            // API 33 and later use the typed getSerializable overload, and older versions use the
            // untyped call with a safe cast; if the key is missing or holds another type, both
            // paths give null instead of throwing.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getSerializable("evolution", Evolution::class.java)
            }else{
                bundle.getSerializable("evolution") as? Evolution
            }
        }
    }
}
