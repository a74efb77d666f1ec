/*
 * Lists recent locality descriptions from the domain service and passes the tapped one to
 * setResult with RESULT_OK under the "description" key. The companion reader returns that string
 * from the bundle.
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

class SelectLocalityDescriptionDialog : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        // Passes 20 as the count; when the list is empty, no row exists to tap and no result is
        // produced.
        val items: List<String> =
            DependencyProvider.domainService(requireContext()).recentLocalityDescriptions(20)
        val adapter = ArrayAdapter(requireContext(), R.layout.simple_list_item, items)
        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.select_locality_description_title)
            .setAdapter(adapter) { _: AlertDialog, which: Int ->
                setResult(RESULT_OK, bundleOf("description" to items[which]))
            }.create()
    }

    companion object {
        @JvmStatic
        fun description(bundle: Bundle): String {
            return bundle.getString("description", "")
        }
    }
}
