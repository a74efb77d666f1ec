/*
 * Lists every species group from the domain service by name and returns the tapped SpeciesGroup in
 * a result bundle, which the companion's speciesGroup extracts. The groups list is both the source
 * of the labels and the lookup for which, so the two stay in the same order.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.widget.ArrayAdapter

import androidx.core.os.bundleOf

import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.domain.model.SpeciesGroup
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment

class SelectSpeciesGroupDialog : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        val domainService = DependencyProvider.domainService(requireContext())
        val speciesGroups = domainService.speciesGroups()
        val adapter = ArrayAdapter(requireContext(), R.layout.simple_list_item, speciesGroups.map {
            it.name
        })

        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.select_species_group_title)
            .setAdapter(adapter) { _, which ->
                setResult(Activity.RESULT_OK, bundleOf(SPECIES_GROUP_KEY to speciesGroups[which]))
            }
            .create()
    }

    companion object {
        /**
         * The non-null cast throws if the bundle has no group under the key, so call this only on
         * a bundle this dialog filled.
         */
        fun speciesGroup(args: Bundle) = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) args.getSerializable(
            SPECIES_GROUP_KEY,
            SpeciesGroup::class.java
        ) else {
            @Suppress("DEPRECATION") args.getSerializable(SPECIES_GROUP_KEY)
        }) as SpeciesGroup

        private const val SPECIES_GROUP_KEY = "speciesGroup"
    }
}
