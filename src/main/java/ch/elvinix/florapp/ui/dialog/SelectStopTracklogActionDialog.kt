/*
 * Asks whether to pause or stop the tracklog and reports the choice as an Action in a result
 * bundle that action() decodes. Pause and stop each call setResult with RESULT_OK. The cancel
 * button has no handler here, so this class sets no result for it.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import androidx.core.os.bundleOf
import ch.elvinix.florapp.R
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment

class SelectStopTracklogActionDialog : BaseDialogFragment() {

    override fun onCreateDialog(bundle: Bundle?): Dialog {
        super.onCreateDialog(bundle)

        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.select_stop_tracklog_action_title)
            .setMessage(R.string.select_stop_tracklog_action_message)
            .setPositiveButton(R.string.select_stop_tracklog_action_pause) {
                setResult(Activity.RESULT_OK, bundleOf(ACTION_ARGUMENT_KEY to Action.PAUSE))
            }
            .setNegativeButton(R.string.select_stop_tracklog_action_stop) {
                setResult(Activity.RESULT_OK, bundleOf(ACTION_ARGUMENT_KEY to Action.STOP))
            }
            .setNeutralButton(R.string.cancel)
            .create()
    }

    /**
     * Stored in the bundle as a Serializable, which every Kotlin enum is.
     */
    enum class Action {
        PAUSE,
        STOP
    }

    companion object {

        private const val ACTION_ARGUMENT_KEY = "action"

        /**
         * Throws when the key is missing, on both branches: !! on newer releases and a non-null
         * cast on older ones. Call it only with a bundle from a pause or stop choice.
         */
        fun action(bundle: Bundle): Action =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getSerializable(ACTION_ARGUMENT_KEY, Action::class.java)!!
            } else {
                @Suppress("DEPRECATION") bundle.getSerializable(ACTION_ARGUMENT_KEY) as Action
            }
    }
}
