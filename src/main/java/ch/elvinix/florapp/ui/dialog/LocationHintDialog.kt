/*
 * Shows a fixed location hint, written with HTML markup in a string resource, with a single OK
 * button and no result.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.core.text.HtmlCompat
import ch.elvinix.florapp.R
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment

class LocationHintDialog : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        // Legacy mode turns the markup into styled text for the message, and block elements are
        // separated by blank lines.
        val html = HtmlCompat.fromHtml(getString(R.string.location_hint_text), HtmlCompat.FROM_HTML_MODE_LEGACY)

        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.location_hint_title)
            .setMessage(html)
            .setPositiveButton(R.string.ok)
            .create()
    }
}
