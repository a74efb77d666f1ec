/*
 * Lists recent determiner names from the domain service and reports the tapped name through
 * setResult with RESULT_OK under the key "determiner", which the companion reader returns.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.core.os.bundleOf
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment

class SelectDeterminerDialog : BaseDialogFragment() {

    companion object {

        @JvmStatic
        fun determiner(data: Bundle): String? {
            // No default is given, so a missing key yields null.
            return data.getString("determiner")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        // The list is fetched synchronously each time the dialog is created, passing 20 to the
        // service.
        val determiners =
            DependencyProvider.domainService(requireContext()).recentDeterminers(20)

        val adapter = ArrayAdapter(requireContext(), R.layout.simple_list_item, determiners)

        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.select_determiner_title)
            .setAdapter(adapter) { _, i ->
                setResult(Activity.RESULT_OK, bundleOf("determiner" to determiners[i]))
            }
            .create()
    }

}
