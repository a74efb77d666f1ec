/*
 * Asks whether to continue the existing tracklog or start a new one, and returns the choice as an
 * Action in the result bundle, which action reads back. Continue is the positive button and New
 * the negative one, and both report RESULT_OK. The neutral cancel button has no handler here and
 * stores no action.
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

class SelectStartTracklogActionDialog : BaseDialogFragment() {
    /**
     * These two values are the only ones any button stores.
     */
    enum class Action {
        CONTINUE, NEW,
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.select_start_tracklog_action_title)
            .setMessage(R.string.select_start_tracklog_action_message)
            .setPositiveButton(R.string.select_start_tracklog_action_continue) { _ ->
                setResult(Activity.RESULT_OK, bundleOf(ACTION_KEY to Action.CONTINUE))
            }
            .setNegativeButton(R.string.select_start_tracklog_action_new) { _ ->
                setResult(Activity.RESULT_OK, bundleOf(ACTION_KEY to Action.NEW))
            }
            .setNeutralButton(R.string.cancel)
            .create()
    }

    companion object {
        /**
         * The cast is non-null, so it throws when the bundle holds no action. Call it only on a
         * result that one of the two action buttons set.
         */
        fun action(args: Bundle) = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) args.getSerializable(
            ACTION_KEY,
            Action::class.java
        ) else {
            @Suppress("DEPRECATION") args.getSerializable(ACTION_KEY)
        }) as Action

        private const val ACTION_KEY = "action"
    }
}
