/*
 * Lists recent survey comments from the domain service and hands the tapped one back as a String,
 * which comment() extracts from the result bundle.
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

class SelectSurveyCommentDialog : BaseDialogFragment() {

    override fun onCreateDialog(bundle: Bundle?): Dialog {
        super.onCreateDialog(bundle)

        // Read once per dialog creation with a count argument of 20. An empty list leaves the
        // dialog with only its title.
        val recentSurveyComments = DependencyProvider
            .domainService(requireContext())
            .recentSurveyComments(20)

        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.select_comment_title)
            .setAdapter(ArrayAdapter(requireContext(), R.layout.simple_list_item, recentSurveyComments)) { _, which ->
                setResult(
                    Activity.RESULT_OK,
                    bundleOf(
                        COMMENT_ARGUMENT_KEY to recentSurveyComments[which]
                    )
                )
            }
            .create()
    }

    companion object {

        private const val COMMENT_ARGUMENT_KEY = "comment"

        /**
         * Returns an empty string when no comment was stored, so callers never get null.
         */
        @JvmStatic
        fun comment(bundle: Bundle): String = bundle.getString(COMMENT_ARGUMENT_KEY, "")
    }
}
