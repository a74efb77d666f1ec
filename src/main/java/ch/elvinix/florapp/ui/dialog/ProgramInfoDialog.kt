/*
 * Shows program information. The message template's placeholders are filled with the full program
 * version, the version of the database from the database provider, and the master data version
 * from Preferences. A blank line and the terms text follow, with the terms text carrying a Link
 * span to the terms URL resource. handleLinks is applied to the builder after the message is set
 * and before create.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Dialog
import android.os.Bundle
import ch.elvinix.florapp.Application
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.data.Preferences
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment
import ch.elvinix.florapp.util.SpannableBuilder
import ch.elvinix.florapp.util.SpannableBuilder.Link
import java.net.URL

class ProgramInfoDialog : BaseDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val dbVersion = DependencyProvider.databaseProvider(requireContext()).database.version

        val message = SpannableBuilder(requireContext(), R.string.program_info_text)
            .replace("{appVersion}", Application.fullProgramVersion)
            .replace("{databaseVersion}", dbVersion.toString())
            .replace("{dataVersion}", Preferences.instance(requireContext()).masterDataVersion)
            .append("\n\n")
            .append(
                getString(R.string.program_info_terms),
                Link(requireContext(), URL(getString(R.string.program_info_terms_url)))
            )

        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.program_info_title)
            .setMessage(message.spannable)
            .setPositiveButton(R.string.ok)
            .handleLinks()
            .create()
    }
}
