/*
 * Shows one checkbox row per species group and records the ticks in enabledGroups. enabledGroups
 * is the caller's mutable set, which this adapter changes in place. Each row also shows the name
 * of the selected reference for its group, if one exists. An inflated row keeps a Wrapper in its
 * tag, and the wrapper's checkbox listener calls onChecked with the group the row is bound to at
 * that moment.
 */
package ch.elvinix.florapp.ui.dialog.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.TextView
import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.Reference
import ch.elvinix.florapp.domain.model.ReferenceId
import ch.elvinix.florapp.domain.model.SpeciesGroup
import ch.elvinix.florapp.domain.model.SpeciesGroupId

class SelectSpeciesGroupAdapter(
    references: List<Reference>,
    private val speciesGroups: List<SpeciesGroup>,
    referenceIds: Set<ReferenceId>,
    private val enabledGroups: MutableSet<SpeciesGroupId>
) : BaseAdapter() {

    /**
     * Selected reference ids are resolved against references, and ids with no match are dropped.
     * The results are keyed by species group, so if two selected references share a group, only
     * the last one is kept.
     */
    private val selectedReferences = referenceIds
        .mapNotNull { id -> references.firstOrNull { it.id == id } }
        .associateBy { it.speciesGroup }

    override fun getCount() = speciesGroups.size
    override fun getItem(position: Int) = speciesGroups[position]
    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: createView(parent)

        val wrapper = view.tag as Wrapper
        val speciesGroup = getItem(position)
        wrapper.populate(speciesGroup, selectedReferences[speciesGroup], enabledGroups.contains(speciesGroup.id))

        return view
    }

    private fun createView(parent: ViewGroup): View {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.select_species_groups_item, parent, false)

        view.tag = Wrapper(view, function = this::onChecked)

        return view
    }

    private fun onChecked(group: SpeciesGroup, value: Boolean) {
        if (value) {
            // Adding an id that is already present, or removing one that is absent, leaves the set
            // unchanged.
            enabledGroups += group.id
        } else {
            enabledGroups -= group.id
        }
    }

    private class Wrapper(
        view: View,
        function: (SpeciesGroup, Boolean) -> Unit,
    ) {
        private val checkBox = view.findViewById<CheckBox>(R.id.checked)
        private val nameView = view.findViewById<TextView>(R.id.name)
        private val referenceView = view.findViewById<TextView>(R.id.reference)
        private lateinit var speciesGroup: SpeciesGroup

        init {
            // The listener reads speciesGroup when it fires, not when it is created, so it follows
            // whatever group populate last bound. Reading it before the first populate throws,
            // since the property is lateinit.
            checkBox.setOnCheckedChangeListener { _, isChecked -> function(speciesGroup, isChecked) }
        }

        fun populate(speciesGroup: SpeciesGroup, reference: Reference?, isChecked: Boolean) {
            // The group must be assigned before isChecked. Setting isChecked can fire the
            // listener, and the listener must then see this row's group, not the group of a
            // previously shown item.
            this.speciesGroup = speciesGroup
            checkBox.isChecked = isChecked
            nameView.text = speciesGroup.name
            referenceView.text = reference?.name
            // A null or blank reference name hides the reference line.
            referenceView.visibility = if (referenceView.text.isNotBlank()) View.VISIBLE else View.GONE
        }
    }
}
