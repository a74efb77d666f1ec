/*
 * Lists recent habitat descriptions fetched from the domain service and returns the tapped string
 * to setResult with RESULT_OK under the "habitatDescription" key. The companion reader gets it
 * back from the bundle.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity.RESULT_OK
import android.app.Dialog
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment

class SelectHabitatDescriptionDialog : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        // Passes 20 as the count to the domain service; if the list comes back empty, the dialog
        // has no rows, so nothing can be tapped and no result is set.
        val items: List<String> =
            DependencyProvider.domainService(requireContext()).recentHabitatDescriptions(20)
        val adapter = ArrayAdapter(requireContext(), R.layout.simple_list_item, items)
        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.select_habitat_description_title)
            .setAdapter(adapter) { _: AlertDialog, which: Int ->
                setResult(RESULT_OK, bundleOf("habitatDescription" to items[which]))
            }.create()
    }

    companion object {
        @JvmStatic
        fun habitatDescription(bundle: Bundle): String {
            return bundle.getString("habitatDescription", "")
        }
    }
}
