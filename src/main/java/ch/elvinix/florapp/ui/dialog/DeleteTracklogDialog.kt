/*
 * Confirms deleting one Tracklog, passed in through the fragment arguments under "tracklog". The
 * message shows the tracklog's name, and the delete button sets RESULT_OK with the same tracklog
 * under the same key, so the caller knows which one to remove by reading it with tracklog().
 * Cancel is given no handler and reports nothing through setResult.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity.RESULT_OK
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import androidx.core.os.bundleOf
import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.Tracklog
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment
import ch.elvinix.florapp.util.SpannableBuilder

class DeleteTracklogDialog : BaseDialogFragment {

    /**
     * The framework recreates fragments through this no-argument constructor; the arguments bundle
     * is restored separately.
     */
    constructor() {
    }

    /**
     * Keeping the tracklog in arguments lets it survive fragment recreation.
     */
    constructor(tracklog: Tracklog) : this() {
        arguments = bundleOf("tracklog" to tracklog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        // Throws if the fragment was created without arguments, and the cast below fails if
        // "tracklog" is absent.
        val a = requireArguments()
        val tracklog = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            a.getSerializable("tracklog") as Tracklog
        } else {
            a.getSerializable("tracklog", Tracklog::class.java) as Tracklog
        }

        // Puts the tracklog name in place of the {name} placeholder, using an empty string when
        // the name is null.
        val message = SpannableBuilder(requireContext(), R.string.delete_tracklog_text)
                .replace("{name}", tracklog.name.orEmpty(), SpannableBuilder.Highlight(requireContext()))

        return AlertDialogBuilder(requireContext())
                .setTitle(R.string.delete_tracklog_title)
                .setMessage(message.spannable)
                .setPositiveButton(R.string.delete) { _ -> setResult(RESULT_OK, bundleOf("tracklog" to tracklog)) }
                .setNegativeButton(R.string.cancel)
                .create()
    }

    companion object {
        /**
         * Reads the tracklog from a result bundle, using the typed getSerializable only from
         * Android 13 (TIRAMISU) on; a missing key makes the cast of null throw.
         */
        fun tracklog(b: Bundle) = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            b.getSerializable("tracklog") as Tracklog
        } else {
            b.getSerializable("tracklog", Tracklog::class.java) as Tracklog
        }
    }
}
