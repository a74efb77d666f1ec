/*
 * Lets the user choose between an active survey and post recording. Both buttons set RESULT_OK and
 * store the chosen Action under the key "action" in the result bundle; callers read it back with
 * action().
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity.RESULT_OK
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import androidx.core.os.bundleOf
import ch.elvinix.florapp.R
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment

class ConfirmActiveSurveyDialog : BaseDialogFragment() {

    /**
     * The two choices a result can carry; stored in the bundle as a Serializable.
     */
    enum class Action {
        ACTIVE_SURVEY,
        POST_RECORDING
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        return AlertDialogBuilder(requireContext())
                .setTitle(R.string.confirm_active_survey_title)
                .setMessage(R.string.confirm_active_survey_text)
                .setPositiveButton(R.string.confirm_active_survey_survey) { _ -> setResult(RESULT_OK, bundleOf("action" to Action.ACTIVE_SURVEY)) }
                .setNegativeButton(R.string.confirm_active_survey_post_recording) { _ -> setResult(RESULT_OK, bundleOf("action" to Action.POST_RECORDING)) }
                .show()
    }

    companion object {
        @JvmStatic
        fun action(b: Bundle) = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            b.getSerializable("action") as Action
        } else {
            b.getSerializable("action", Action::class.java) as Action
        }
    }
}
