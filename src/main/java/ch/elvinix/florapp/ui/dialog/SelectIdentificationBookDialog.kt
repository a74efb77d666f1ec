/*
 * Lists recent identification books from the domain service and sends the tapped title to
 * setResult with RESULT_OK under the "identificationBook" key. The companion reader pulls that
 * title back out of the result bundle.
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

class SelectIdentificationBookDialog : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        // Passes 20 as the count; an empty list leaves the dialog without rows, so it sets no
        // result.
        val items: List<String> =
            DependencyProvider.domainService(requireContext()).recentIdentificationBooks(20)
        val adapter = ArrayAdapter(requireContext(), R.layout.simple_list_item, items)
        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.select_identification_book_title)
            .setAdapter(adapter) { _: AlertDialog, which: Int ->
                setResult(RESULT_OK, bundleOf("identificationBook" to items[which]))
            }.create()
    }

    companion object {
        @JvmStatic
        fun identificationBook(bundle: Bundle): String? {
            return bundle.getString("identificationBook")
        }
    }
}
