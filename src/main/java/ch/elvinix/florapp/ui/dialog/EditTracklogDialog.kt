/*
 * Edits the name and share flag of a Tracklog passed as a Serializable argument. onCreateDialog
 * unpacks the tracklog, fills the name field and share checkbox, and picks a create or edit title
 * from whether it has an id. On save the inputs are written into that tracklog object, and it is
 * returned under the same key only when the trimmed name is not empty. Callers read it back with
 * the companion's tracklog function.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.Tracklog
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment

class EditTracklogDialog() : BaseDialogFragment() {

    constructor(tracklog: Tracklog) : this() {
        arguments = bundleOf("tracklog" to tracklog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        val arguments = requireArguments()

        val tracklog = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The cast is to a non-null type, so a missing "tracklog" argument throws here instead
            // of giving null.
            arguments.getSerializable("tracklog", Tracklog::class.java) as Tracklog
        } else {
            @Suppress("DEPRECATION") arguments.getSerializable("tracklog") as Tracklog
        }

        val view = View.inflate(requireContext(), R.layout.edit_tracklog, null)

        val errorView: TextView = view.findViewById(R.id.error)

        val nameInputView: EditText = view.findViewById(R.id.text)
        nameInputView.setText(tracklog.name)
        nameInputView.requestFocus()

        val shareView: CheckBox = view.findViewById(R.id.share)
        shareView.isChecked = tracklog.share
        // For a synchronized tracklog the checkbox is hidden, but it still holds the current share
        // flag, so saving writes back the unchanged value.
        shareView.visibility = if (tracklog.synchronized) View.GONE else View.VISIBLE

        return AlertDialogBuilder(requireContext())
            .setTitle(if (tracklog.id == null) R.string.edit_tracklog_create_title else R.string.edit_tracklog_title)
            .setView(view)
            .setPositiveNoDismissButton(R.string.save) {
                // The fields are updated before the check, so the name is stored trimmed even when
                // the save is then rejected.
                tracklog.name = nameInputView.text.toString().trim()
                tracklog.share = shareView.isChecked
                // A name that is empty after trimming shows the error and keeps the dialog open.
                if (tracklog.name.isNullOrEmpty()) {
                    errorView.visibility = View.VISIBLE
                    nameInputView.requestFocus()
                } else {
                    setResult(Activity.RESULT_OK, bundleOf("tracklog" to tracklog))
                    dismiss()
                }
            }
            .setNegativeButton(R.string.cancel)
            .withKeyboard()
            .create()
    }

    companion object {

        /**
         * Reads the edited tracklog from the result bundle and throws when the key is missing,
         * because of the non-null cast.
         */
        fun tracklog(arguments: Bundle): Tracklog {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arguments.getSerializable("tracklog", Tracklog::class.java) as Tracklog
            } else {
                @Suppress("DEPRECATION") arguments.getSerializable("tracklog") as Tracklog
            }
        }
    }
}
