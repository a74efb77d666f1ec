/*
 * Lets the user toggle any number of species groups and, on OK, returns the chosen set of
 * SpeciesGroupId. The two-argument constructor packs the usage context and the initial ids into
 * arguments. onCreateDialog unpacks them into a mutable set, which is shared by
 * SelectSpeciesGroupAdapter and the item click handler. The handler flips membership and refreshes
 * the adapter. Only the positive button copies the set into the result, which speciesGroups reads
 * back. The cancel button has no handler here.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.os.Bundle

import androidx.core.os.bundleOf

import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.data.Preferences
import ch.elvinix.florapp.domain.model.SpeciesGroup
import ch.elvinix.florapp.domain.model.SpeciesGroupId
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment
import ch.elvinix.florapp.ui.dialog.adapter.SelectSpeciesGroupAdapter

class SelectSpeciesGroupsDialog : BaseDialogFragment {

    /**
     * The context drives two choices in onCreateDialog: SURVEY hides the mushrooms group and
     * SUBSTRATE switches the title.
     */
    enum class UsageContext {
        OBSERVATION, SURVEY, SUBSTRATE,
    }

    constructor()

    constructor(usageContext: UsageContext, selectedSpeciesGroups: Set<SpeciesGroupId>) : this() {
        // Ids go in as plain strings in an ArrayList, so onCreateDialog rebuilds SpeciesGroupId
        // values from getStringArrayList. The result later reuses the same key for a HashSet of
        // ids.
        arguments = bundleOf(
            USAGE_CONTEXT_KEY to usageContext, SPECIES_GROUPS_KEY to ArrayList(selectedSpeciesGroups.map { it.value })
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        val preferences = Preferences.instance(requireContext())
        val references = preferences.references
        val usageContext = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) requireArguments().getSerializable(
            USAGE_CONTEXT_KEY,
            UsageContext::class.java
        ) else {
            @Suppress("DEPRECATION") requireArguments().getSerializable(USAGE_CONTEXT_KEY)
        }) as? UsageContext
        // A missing list gives an empty selection. This set is the same object passed to the
        // adapter, and the click handler mutates it in place.
        val selectedSpeciesGroupIds =
            (requireArguments().getStringArrayList(SPECIES_GROUPS_KEY) ?: emptyList<String>()).map {
                SpeciesGroupId(it)
            }.toHashSet()

        val domainService = DependencyProvider.domainService(requireContext())
        val habitats = domainService.references()
        // Mushrooms are not offered in surveys
        val speciesGroups = domainService.speciesGroups().filter {
            usageContext != UsageContext.SURVEY || it.id != SpeciesGroup.MUSHROOMS
        }.toMutableList()

        val selectSpeciesGroupAdapter =
            SelectSpeciesGroupAdapter(habitats, speciesGroups, references, selectedSpeciesGroupIds)

        return AlertDialogBuilder(requireContext())
            .setTitle(if (usageContext == UsageContext.SUBSTRATE) R.string.select_substrate_groups_title else R.string.select_species_groups_title)
            .setAdapter(selectSpeciesGroupAdapter, null)
            .setNoDismissAdapter(selectSpeciesGroupAdapter) { _, which ->
                val speciesGroup = speciesGroups[which]
                if (selectedSpeciesGroupIds.contains(speciesGroup.id)) {
                    selectedSpeciesGroupIds.remove(speciesGroup.id)
                } else {
                    selectedSpeciesGroupIds.add(speciesGroup.id)
                }
                // Without this refresh, the rows would keep showing the old checked state after a
                // toggle.
                selectSpeciesGroupAdapter.notifyDataSetChanged()
            }
            .setPositiveButton(R.string.ok) { _ ->
                setResult(Activity.RESULT_OK, bundleOf(SPECIES_GROUPS_KEY to HashSet(selectedSpeciesGroupIds)))
            }
            .setNegativeButton(R.string.cancel)
            .create()
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        fun speciesGroups(args: Bundle) = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) args.getSerializable(
            SPECIES_GROUPS_KEY,
            HashSet::class.java
        ) else {
            @Suppress("DEPRECATION") args.getSerializable(SPECIES_GROUPS_KEY)
        }) as HashSet<SpeciesGroupId>

        private const val USAGE_CONTEXT_KEY = "usageContext"
        private const val SPECIES_GROUPS_KEY = "speciesGroups"
    }
}
