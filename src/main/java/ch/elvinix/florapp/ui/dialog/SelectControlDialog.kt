/*
 * Offers the control options plus a leading null entry shown with the undefined label, and reports
 * the tapped value through setResult with RESULT_OK under the key "control". The companion reader
 * uses the typed getSerializable from API 33 and a safe cast below it. It returns null when the
 * key is missing or the null entry was chosen.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.core.os.bundleOf
import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.Control
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment
import ch.elvinix.florapp.util.Strings

class SelectControlDialog : BaseDialogFragment() {

    companion object {

        @JvmStatic
        fun control(data: Bundle): Control? {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                data.getSerializable("control", Control::class.java)
            } else {
                data.getSerializable("control") as? Control
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        // Index 0 is null, so picking the first row passes a null control back under the key.
        val controls = arrayOf(
            null,
            Control.MECHANICAL,
            Control.CHEMICAL,
            Control.MECHANICAL_AND_CHEMICAL
        )

        val adapter = ArrayAdapter(
            requireContext(), R.layout.simple_list_item,
            controls.map {
                // Null has no Strings mapping, so it gets the generic undefined resource instead.
                if (it != null) Strings.control(requireContext(), it)
                else getString(R.string.undefined)
            }
        )

        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.select_control_title)
            .setAdapter(adapter) { _, i ->
                setResult(Activity.RESULT_OK, bundleOf("control" to controls[i]))
            }.create()
    }
}
