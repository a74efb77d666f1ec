/*
 * A ListView adapter shows observation rows, inflating each row once and then reusing it. A
 * Wrapper is stored in the view's tag and caches the row's binding and colours. updateItems swaps
 * the whole list, and flashItem registers an item's id with the FlashManager; both then ask the
 * list to redraw. During that redraw, getView fills each visible row and passes it, with its
 * item's id, to the FlashManager.
 */
package ch.elvinix.florapp.ui.activity.observations

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import ch.elvinix.florapp.Flavor
import ch.elvinix.florapp.R
import ch.elvinix.florapp.databinding.ObservationsListItemBinding
import ch.elvinix.florapp.ui.activity.observations.ObservationsViewModel.ListItem
import ch.elvinix.florapp.ui.activity.observations.ObservationsViewModel.Synchronization
import ch.elvinix.florapp.ui.common.DisplayLogic
import ch.elvinix.florapp.util.FlashManager

class ObservationsAdapter : BaseAdapter() {

    private val flashManager = FlashManager()

    private var items: List<ListItem> = emptyList()

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): ListItem {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        // Ids follow the position, so the same observation can get a different id after
        // updateItems reorders the list.
        return position.toLong()
    }

    fun updateItems(items: List<ListItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * Redrawing here makes getView run again, so the newly added id reaches flashManager.flash
     * along with its row view.
     */
    fun flashItem(item: ListItem) {
        flashManager.add(item.id)
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A non-null convertView is a row inflated earlier by createView, so its tag always holds
        // a Wrapper and the cast below holds.
        val view = convertView ?: createView(parent)

        val wrapper = view.tag as Wrapper

        val item = getItem(position)

        wrapper.populate(item)

        // This runs for every bound row, after populate, because a recycled view may have shown a
        // different item before.
        flashManager.flash(item.id, view)

        return view
    }

    private fun createView(parent: ViewGroup): View {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.observations_list_item, parent, false)

        view.tag = Wrapper(view)

        return view
    }

    private class Wrapper(view: View) {

        private val binding = ObservationsListItemBinding.bind(view)

        /**
         * The colour is read before any setTextColor call, so it is the layout's own colour;
         * populate restores it on recycled rows that were emphasized.
         */
        private val defaultTextColor = binding.presenceStatus.currentTextColor
        private val emphasizedTextColor = ContextCompat.getColor(binding.root.context, R.color.emphasized)

        fun populate(item: ListItem) {
            val resources = binding.root.context.resources

            // Emphasis needs both conditions: the InvasivApp flavor and a species flagged as an
            // invasive neophyte.
            val invasiveNeophyte = Flavor.isInvasivApp && item.species.invasiveNeophyte

            binding.thumbnail.species = item.species
            binding.name.text = DisplayLogic.coloredSpeciesName(resources, item.speciesName, item.certainty)
            binding.altName.text = item.speciesAltName
            // Visibility is set on every populate, because a recycled row keeps whatever
            // visibility its previous item left.
            binding.altName.isVisible = item.speciesAltName != null
            binding.originalSpecies.text = item.originalSpecies
            binding.originalSpecies.isVisible = item.originalSpecies != null
            binding.reference.text = item.reference
            // The reference shows only in the FlorApp flavor, and only when the item has one.
            binding.reference.isVisible = Flavor.isFlorApp && item.reference != null
            binding.presenceStatus.text = item.species.presenceStatus?.name
            binding.presenceStatus.setTextColor(if (invasiveNeophyte) emphasizedTextColor else defaultTextColor)
            binding.presenceStatus.isVisible = item.species.presenceStatus != null
            binding.time.text = item.time
            binding.survey.text = item.survey
            binding.survey.isVisible = item.survey != null
            // The when is the argument of a call, so it must cover every Synchronization value; a
            // new value will not compile until it gets an icon.
            binding.status.setImageResource(
                when (item.synchronization) {
                    Synchronization.SYNCHRONIZED -> R.drawable.ic_synchronized
                    Synchronization.PARTIALLY_SYNCHRONIZED -> R.drawable.ic_partially_synchronized
                    Synchronization.UNSYNCHRONIZED -> R.drawable.ic_unsynchronized
                }
            )
        }
    }
}
