/*
 * Lists the strings returned by recentAbundanceComments(20) from the domain service. Tapping one
 * reports RESULT_OK with that string under "comment", and the companion comment reads it back from
 * the result bundle.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.core.os.bundleOf
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment

class SelectAbundanceCommentDialog : BaseDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        val data = DependencyProvider.domainService(requireContext()).recentAbundanceComments(20)
        val adapter = ArrayAdapter(requireContext(), R.layout.simple_list_item, data)
        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.select_abundance_comment_title)
            .setAdapter(adapter) { _, which ->
                setResult(Activity.RESULT_OK, bundleOf("comment" to data[which]))
            }
            .create()
    }

    companion object {
        @JvmStatic
        fun comment(arguments: Bundle) =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                arguments.getSerializable("comment", String::class.java)
            else @Suppress("DEPRECATION") arguments.getSerializable("comment") as? String
    }
}
