package ch.elvinix.florapp.ui.activity.sectoroccurrences

import android.view.View

import ch.elvinix.florapp.R
import ch.elvinix.florapp.databinding.SectorSpeciesListItemBinding
import ch.elvinix.florapp.domain.model.Occurrence
import ch.elvinix.florapp.domain.model.OccurrenceType
import ch.elvinix.florapp.ui.common.adapter.BaseAdapter

/**
 * One row per occurrence: species name, alternative name and the year last observed. Occurrences
 * without a year show the mark of their type instead, as in the years filter.
 */
class SectorSpeciesAdapter : BaseAdapter<SectorSpeciesAdapter.Wrapper, Occurrence>(R.layout.sector_species_list_item) {
    override fun createWrapper(view: View) = Wrapper(view)

    override fun populate(wrapper: Wrapper, item: Occurrence) {
        wrapper.populate(item)
    }

    class Wrapper(view: View) {
        private val binding = SectorSpeciesListItemBinding.bind(view)

        fun populate(item: Occurrence) {
            binding.name.text = item.species.name
            binding.altName.text = item.species.altName
            binding.altName.visibility = if (item.species.altName != null) View.VISIBLE else View.GONE
            binding.year.text = item.lastObserved?.toString() ?: when (item.type) {
                OccurrenceType.UNKNOWN_BUT_PROBABLE -> YearFilter.UNKNOWN_BUT_PROBABLE.toString()
                OccurrenceType.UNKNOWN_BUT_POSSIBLE -> YearFilter.UNKNOWN_BUT_POSSIBLE.toString()
                OccurrenceType.CONFIRMED -> ""
            }
        }
    }
}
