/*
 * Shows the six Presence states as a list and returns the tapped one under "presence". The titles
 * come from Strings.presence in the same order as the presences array, so the click index maps
 * back to the right state. presence() decodes the result.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity.RESULT_OK
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.core.os.bundleOf
import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.Presence
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment
import ch.elvinix.florapp.util.Strings

class SelectPresenceDialog : BaseDialogFragment() {

    companion object {

        /**
         * Expects a Presence under "presence", and a missing entry makes the non-null cast fail.
         * API 33 and later use the typed lookup.
         */
        @JvmStatic
        fun presence(bundle: Bundle): Presence =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getSerializable("presence", Presence::class.java) as Presence
            } else {
                bundle.getSerializable("presence") as Presence
            }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        val presences = arrayOf(
            Presence.EXISTING,
            Presence.EXTINCT,
            Presence.NOTFOUND,
            Presence.NOTFOUND_PRESENCE_LIKELY,
            Presence.NOTFOUND_PRESENCE_UNLIKELY,
            Presence.INACCESSIBLE,
        )

        val titles = presences.map { p -> Strings.presence(requireContext(), p) }

        val adapter =
            ArrayAdapter(requireContext(), R.layout.simple_list_item, titles)

        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.select_presence_title)
            .setAdapter(adapter) { _, which ->
                setResult(RESULT_OK, bundleOf("presence" to presences[which]))
            }
            .create()
    }
}
