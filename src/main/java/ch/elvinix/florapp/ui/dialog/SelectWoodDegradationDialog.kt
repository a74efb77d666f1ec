/*
 * Lists wood degradations taken from the domain service, with an "undefined" row first, and passes
 * the tapped one to setResult under "woodDegradation". The companion reader gets it back from the
 * result bundle.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import androidx.core.os.bundleOf
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.domain.model.WoodDegradation
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment
import ch.elvinix.florapp.ui.dialog.adapter.WoodDegradationAdapter

class SelectWoodDegradationDialog : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        // The list is fetched again each time the dialog is built. The null placed in front moves
        // every service entry down one row, and the adapter also gets this null.
        val woodDegradations = listOf(null) + DependencyProvider.domainService(requireContext()).woodDegradations()
        val adapter = WoodDegradationAdapter(woodDegradations)

        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.select_wood_degradation_title)
            .setAdapter(adapter) { _, which ->
                setResult(Activity.RESULT_OK, bundleOf("woodDegradation" to woodDegradations[which]))
            }
            .create()
    }

    companion object {

        /**
         * Gives null for the undefined row, a missing key, or a value of the wrong type.
         */
        @JvmStatic
        fun woodDegradation(bundle: Bundle): WoodDegradation? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) bundle.getSerializable("woodDegradation", WoodDegradation::class.java)
            else bundle.getSerializable("woodDegradation") as? WoodDegradation
    }
}
