/*
 * Lets the user pick one preferred Reference per species group and saves the picks to Preferences
 * when OK is pressed. References are grouped by species group, groups with fewer than two entries
 * are dropped, and createView builds a title and a RadioGroup for each remaining group. Clicks
 * edit a copy of the stored set, and only the positive button writes it back, so Cancel leaves
 * Preferences unchanged.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity.RESULT_OK
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.data.Preferences
import ch.elvinix.florapp.domain.model.Reference
import ch.elvinix.florapp.domain.model.ReferenceId
import ch.elvinix.florapp.domain.model.SpeciesGroup
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment

class SelectReferencesDialog : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        val preferences = Preferences.instance(requireContext())

        val preferredReferences = preferences.references.toHashSet()

        val references =
            DependencyProvider.domainService(requireContext()).references()
                .groupBy { it.speciesGroup }
                .filter { (_, refs) -> refs.size >= 2 }
                .map { (speciesGroup, refs) -> ReferenceGroup(speciesGroup, refs) }

        val contentView = createView(references, preferredReferences)

        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.select_references_title)
            .setView(contentView)
            .setPositiveButton(R.string.ok) { _ ->
                preferences.references = preferredReferences
                setResult(RESULT_OK)
            }
            .setNegativeButton(R.string.cancel)
            .create()
    }

    private fun createView(
        references: List<ReferenceGroup>,
        preferredReferences: HashSet<ReferenceId>,
    ): View {
        val dialogTemplateView =
            View.inflate(context, R.layout.select_references_template, null)
        val dialogLayout =
            dialogTemplateView.findViewById<ViewGroup>(R.id.container)

        // Each pass inflates the same templates, whose views carry fixed ids (title, options,
        // option). Right after inflating, each new view gets a generated id, so the next
        // findViewById with the fixed id finds only the freshly inflated view and not an earlier
        // one.
        for ((i, speciesGroup) in references.withIndex()) {
            View.inflate(context, R.layout.select_references_template_title, dialogLayout)
            val titleView =
                dialogLayout.findViewById<TextView>(R.id.title).apply {
                    id = View.generateViewId()
                    val speciesName = speciesGroup.speciesGroup.name
                    text = speciesName
                }
            // Only the first title loses its top margin. Later titles keep the template's margin
            // as spacing between groups.
            if (i == 0) {
                val params = titleView.layoutParams as LinearLayout.LayoutParams
                params.topMargin = 0
            }
            val radioGroup =
                dialogLayout.findViewById<RadioGroup>(R.id.options)
                    .apply {
                        id = View.generateViewId()
                    }

            for (reference in speciesGroup.references) {
                View.inflate(radioGroup.context, R.layout.select_references_template_radio_option, radioGroup)
                dialogLayout.findViewById<RadioButton>(R.id.option).apply {
                    id = View.generateViewId()
                    text = reference.name
                    isChecked = preferredReferences.contains(reference.id)
                    // Keeps exactly one reference per group. The click first removes every id of
                    // this group from the set, then adds the clicked one. For example, with group
                    // refs A and B and A preferred, tapping B leaves {B}.
                    setOnClickListener {
                        for (ref in speciesGroup.references) {
                            preferredReferences.remove(ref.id)
                        }
                        preferredReferences.add(reference.id)
                    }
                }
            }
        }

        return dialogTemplateView
    }

    private class ReferenceGroup(
        val speciesGroup: SpeciesGroup,
        val references: List<Reference>,
    )
}
