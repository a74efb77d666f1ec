/*
 * Offers original species names from the domain service as a list and returns the tapped name as a
 * String under "originalSpecies", which originalSpecies() reads back from the result bundle.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity.RESULT_OK
import android.app.Dialog
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.core.os.bundleOf
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment

class SelectOriginalSpeciesDialog : BaseDialogFragment() {

    companion object {

        @JvmStatic
        fun originalSpecies(bundle: Bundle): String = bundle.getString("originalSpecies", "") as String
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        // Passes 20 to the domain service. The returned list backs the adapter and is indexed
        // again by the click handler, so adapter rows and list positions always match.
        val species = DependencyProvider.domainService(requireContext())
            .recentOriginalSpecies(20)

        val adapter =
            ArrayAdapter(requireContext(), R.layout.simple_list_item, species)

        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.select_original_species_title)
            .setAdapter(adapter) { _, which ->
                setResult(RESULT_OK, bundleOf("originalSpecies" to species[which]))
            }
            .create()
    }
}
