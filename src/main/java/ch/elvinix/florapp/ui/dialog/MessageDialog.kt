/*
 * Shows a generic message alert whose title and text come either from string resource ids or from
 * literal strings, kept in the fragment arguments so they survive recreation. onCreateDialog
 * prefers the literal "title" and "message" entries and falls back to the ids. An optional details
 * string is appended after a blank line in the Addon style.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import ch.elvinix.florapp.R
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment
import ch.elvinix.florapp.util.SpannableBuilder
import ch.elvinix.florapp.util.SpannableBuilder.Addon

class MessageDialog : BaseDialogFragment {

    /**
     * Fragment recreation uses this no-argument constructor, so the other constructors delegate to
     * it and keep all state in arguments.
     */
    constructor() : super()

    @JvmOverloads
    constructor(@StringRes titleId: Int, @StringRes messageId: Int, details: String? = null) : this() {
        arguments = bundleOf("titleId" to titleId, "messageId" to messageId, "details" to details)
    }

    constructor(title: String, message: String, details: String? = null) : this() {
        arguments = bundleOf("title" to title, "message" to message, "details" to details)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        val arguments = requireArguments()

        // A dialog built from resource ids has no "title" entry, so getString returns null and the
        // id is resolved instead.
        val title = arguments.getString("title") ?: getString(arguments.getInt("titleId"))
        val details = arguments.getString("details")

        val message = SpannableBuilder(arguments.getString("message") ?: getString(arguments.getInt("messageId")))
        if (details != null) {
            message.append("\n\n$details", Addon(requireContext()))
        }

        return AlertDialogBuilder(requireContext())
            .setTitle(title)
            .setMessage(message.spannable)
            .setPositiveButton(R.string.ok)
            .create()
    }

    companion object
}
