/*
 * Lists recent comments fetched from the domain service and reports the tapped text through
 * setResult with RESULT_OK under the key "comment", which the companion reader takes back out.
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

class SelectCommentDialog : BaseDialogFragment() {

    companion object {

        @JvmStatic
        fun comment(data: Bundle): String? {
            // When the key is absent, the default passed here is returned rather than null.
            return data.getString("comment", "")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        // The query runs directly inside onCreateDialog on the calling thread, with 20 as its
        // argument.
        val comments =
            DependencyProvider.domainService(requireContext()).recentComments(20)

        val adapter = ArrayAdapter(requireContext(), R.layout.simple_list_item, comments)

        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.select_comment_title)
            .setAdapter(adapter) { _, i ->
                setResult(Activity.RESULT_OK, bundleOf("comment" to comments[i]))
            }
            .create()
    }

}
