/*
 * Offers recently used substrate descriptions and returns the tapped text under
 * SUBSTRATE_DESCRIPTION_ARGUMENT_KEY, where substrateDescription() reads it.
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

class SelectSubstrateDescriptionDialog : BaseDialogFragment() {

    override fun onCreateDialog(bundle: Bundle?): Dialog {
        super.onCreateDialog(bundle)

        // Fetched once when the dialog is built, with 20 passed to the domain service as the count
        // argument. An empty result gives a list with no rows, so nothing can be chosen.
        val recentSubstrateDescriptions = DependencyProvider
            .domainService(requireContext())
            .recentSubstrateDescriptions(20)

        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.select_substrate_description_title)
            .setAdapter(ArrayAdapter(requireContext(), R.layout.simple_list_item, recentSubstrateDescriptions)) { _, which ->
                setResult(
                    Activity.RESULT_OK,
                    bundleOf(
                        SUBSTRATE_DESCRIPTION_ARGUMENT_KEY to recentSubstrateDescriptions[which]
                    )
                )
            }
            .create()
    }

    companion object {

        private const val SUBSTRATE_DESCRIPTION_ARGUMENT_KEY = "substrateDescription"

        /**
         * Falls back to an empty string when the key is absent or its value is null.
         */
        @JvmStatic
        fun substrateDescription(bundle: Bundle): String =
            bundle.getString(SUBSTRATE_DESCRIPTION_ARGUMENT_KEY, "")
    }
}
