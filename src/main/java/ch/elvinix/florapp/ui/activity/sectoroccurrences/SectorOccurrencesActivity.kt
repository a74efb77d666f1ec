/*
 * Loads one sector's occurrences once, on an IO coroutine, and keeps them in memory. Each change
 * of sort order or year filter redraws the list from that copy, so neither change reads the file
 * again. Sort order, year filter and the modified flag survive recreation through the saved
 * Bundle, stored by enum ordinal; the loaded list does not, so onCreate reads it again after every
 * recreation. A tap opens the observation screen, and a RESULT_OK from it sets the flag that
 * finish() turns into this screen's result. showOccurrences does nothing until loading has ended,
 * so a sort or filter chosen earlier takes effect when the list arrives.
 */
package ch.elvinix.florapp.ui.activity.sectoroccurrences

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.core.content.IntentCompat
import androidx.lifecycle.lifecycleScope

import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.databinding.SectorOccurrencesActivityBinding
import ch.elvinix.florapp.domain.model.Occurrence
import ch.elvinix.florapp.domain.model.OccurrenceSectorId
import ch.elvinix.florapp.domain.model.OccurrenceType
import ch.elvinix.florapp.domain.model.Species
import ch.elvinix.florapp.ui.activity.observation.ObservationActivity
import ch.elvinix.florapp.ui.common.activity.BaseActivity
import ch.elvinix.florapp.ui.dialog.SelectYearRangeDialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Lists the species recorded in one occurrence sector, sorted by name or by year and filtered by
 * year ranges. Tapping a species starts a new observation of it; the screen returns RESULT_OK
 * when an observation was created.
 */
class SectorOccurrencesActivity : BaseActivity() {

    /**
     * Keys for the launch extras and for the saved state. The target species is not kept in a
     * field; onItemClick reads it from the intent again on each tap.
     */
    companion object {
        private const val EXTRA_OCCURRENCE_SECTOR_ID = "sectorId"
        private const val EXTRA_TARGET_SPECIES = "targetSpecies"
        private const val KEY_SORT_ORDER = "sortOrder"
        private const val KEY_YEAR_FILTER = "yearFilter"
        private const val KEY_MODIFIED = "modified"

        /**
         * A null targetSpecies is stored as null, and onItemClick passes it on to the observation
         * screen as null.
         */
        fun intent(context: Context, id: OccurrenceSectorId, targetSpecies: Species?): Intent {
            return Intent(context, SectorOccurrencesActivity::class.java).apply {
                putExtra(EXTRA_OCCURRENCE_SECTOR_ID, id)
                putExtra(EXTRA_TARGET_SPECIES, targetSpecies)
            }
        }
    }

    /**
     * showOccurrences sorts with the comparator each order carries. The saved state holds only the
     * ordinal, so reordering these entries changes which order a saved state restores.
     */
    private enum class SortOrder(val comparator: Comparator<Occurrence>) {
        BY_NAME(Occurrence.compareByName),
        BY_YEAR_ASCENDING(Occurrence.compareByYearAscending),
        BY_YEAR_DESCENDING(Occurrence.compareByYearDescending)
    }

    private lateinit var binding: SectorOccurrencesActivityBinding
    private val adapter = SectorSpeciesAdapter()

    /**
     * Null until the sector's occurrences are loaded.
     */
    private var occurrences: List<Occurrence>? = null
    /**
     * BY_NAME is used on a first start, when there is no saved state.
     */
    private var sortOrder = SortOrder.BY_NAME
    /**
     * An empty set means no filtering, not that nothing matches.
     */
    private var yearFilter: Set<YearFilter> = emptySet()
    /**
     * Set to true by the first observation that returns RESULT_OK and never reset to false, so one
     * success is enough for finish() to report RESULT_OK.
     */
    private var modified = false

    /**
     * Any other result leaves modified unchanged, so a later cancelled observation does not hide
     * an earlier success.
     */
    private val createObservationAction = registerForActivityResult { result ->
        if (result.resultCode == RESULT_OK) {
            modified = true
        }
    }

    /**
     * OK applies the chosen ranges; the dialog's remove button (RESULT_FIRST_USER) clears them.
     */
    private val selectYearRangeAction = registerForDialogResult { result ->
        val data = result.data
        // A cancelled dialog matches neither branch and keeps the current filter.
        if (result.code == RESULT_OK && data != null) {
            yearFilter = SelectYearRangeDialog.filter(data)
            showOccurrences()
        } else if (result.code == RESULT_FIRST_USER) {
            yearFilter = emptySet()
            showOccurrences()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SectorOccurrencesActivityBinding.inflate(layoutInflater)

        binding.list.adapter = adapter
        // The position indexes the adapter's items, which are the filtered and sorted list, not
        // the loaded list.
        binding.list.setOnItemClickListener { _, _, position, _ -> onItemClick(position) }
        setContentView(binding.root)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The state is null on a first start, so the defaults above stay in place.
        savedInstanceState?.let { state ->
            sortOrder = SortOrder.entries[state.getInt(KEY_SORT_ORDER)]
            // A missing array gives an empty filter, which shows everything.
            yearFilter = state.getIntArray(KEY_YEAR_FILTER)?.map { YearFilter.entries[it] }?.toSet() ?: emptySet()
            modified = state.getBoolean(KEY_MODIFIED)
        }

        // The launch intent must carry the sector id; if it is absent, this cast fails.
        val sectorId = IntentCompat.getSerializableExtra(intent, EXTRA_OCCURRENCE_SECTOR_ID, OccurrenceSectorId::class.java) as OccurrenceSectorId

        // The loader stays visible until showOccurrences hides it after loading.
        showLoadingState()

        // The occurrences file is read off the main thread. A sector that is not in the file ends
        // the screen.
        lifecycleScope.launch(Dispatchers.IO) {
            val provider = DependencyProvider.occurrencesProvider(this@SectorOccurrencesActivity)
            val sector = provider.sector(sectorId)
            // Occurrences are read only when the sector exists, so a missing sector leaves both
            // values null.
            val occurrences = if (sector != null) provider.occurrences(sectorId) else null

            withContext(Dispatchers.Main) {
                // finish() goes through the override below, so a modified flag restored from saved
                // state is still reported when the screen closes here.
                if (sector == null || occurrences == null) {
                    finish()
                } else {
                    // The title is the title string, a space, then the sector id.
                    supportActionBar?.title = getString(R.string.sector_occurrences_title) + " ${sector.id}"
                    supportActionBar?.subtitle = sector.name
                    // The field must be set before showOccurrences runs, because that method
                    // returns early while the field is null.
                    this@SectorOccurrencesActivity.occurrences = occurrences
                    showOccurrences()
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_SORT_ORDER, sortOrder.ordinal)
        // The set is saved as an array of ordinals; its order is lost, which does not matter for a
        // set.
        outState.putIntArray(KEY_YEAR_FILTER, yearFilter.map { it.ordinal }.toIntArray())
        outState.putBoolean(KEY_MODIFIED, modified)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.sector_species, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up is routed through the back dispatcher, so it ends the screen the same way the
            // back button does.
            android.R.id.home -> onBackPressedDispatcher.onBackPressed()
            R.id.sort_by_name -> updateSortOrder(SortOrder.BY_NAME)
            R.id.sort_by_year_ascending -> updateSortOrder(SortOrder.BY_YEAR_ASCENDING)
            R.id.sort_by_year_descending -> updateSortOrder(SortOrder.BY_YEAR_DESCENDING)
            // The dialog opens with the ranges currently applied.
            R.id.years_filter -> selectYearRangeAction.launch(SelectYearRangeDialog(yearFilter))
            else -> return super.onOptionsItemSelected(item)
        }
        // Every branch of the when except else is handled here, so the event is consumed.
        return true
    }

    override fun finish() {
        // RESULT_OK means at least one observation was created while this screen was open,
        // including before a recreation.
        setResult(if (modified) RESULT_OK else RESULT_CANCELED)
        super.finish()
    }

    /**
     * Only re-sorts the list already in memory.
     */
    private fun updateSortOrder(sortOrder: SortOrder) {
        this.sortOrder = sortOrder
        showOccurrences()
    }

    private fun onItemClick(position: Int) {
        // The item comes from the currently shown list, so it respects the active filter and sort
        // order.
        val occurrence = adapter.getItem(position)
        val targetSpecies = IntentCompat.getSerializableExtra(intent, EXTRA_TARGET_SPECIES, Species::class.java)
        createObservationAction.launch(ObservationActivity.getCreateIntent(this, occurrence.species, null, targetSpecies, true))
    }

    private fun showLoadingState() {
        binding.loader.visibility = View.VISIBLE
        binding.list.visibility = View.GONE
    }

    /**
     * Filtering comes before sorting. With yearFilter {UNKNOWN_BUT_PROBABLE}, only occurrences of
     * that type remain, in the current order; with an empty set, every loaded occurrence is shown.
     */
    private fun showOccurrences() {
        val occurrences = occurrences ?: return
        // With no year range chosen every occurrence is shown; otherwise those in any chosen range.
        val shown = occurrences
            .filter { occurrence -> yearFilter.isEmpty() || yearFilter.any { it.matches(occurrence) } }
            .sortedWith(sortOrder.comparator)
        binding.loader.visibility = View.GONE
        binding.list.visibility = View.VISIBLE
        adapter.updateItems(shown)
    }

    /**
     * Year ranges take confirmed occurrences by their last observed year; the two unknown entries
     * take the occurrences of their type.
     */
    private fun YearFilter.matches(occurrence: Occurrence): Boolean = when (this) {
        // The two unknown entries ignore lastObserved and match on type alone.
        YearFilter.UNKNOWN_BUT_PROBABLE -> occurrence.type == OccurrenceType.UNKNOWN_BUT_PROBABLE
        YearFilter.UNKNOWN_BUT_POSSIBLE -> occurrence.type == OccurrenceType.UNKNOWN_BUT_POSSIBLE
        else -> occurrence.type == OccurrenceType.CONFIRMED &&
                occurrence.lastObserved?.let { yearRange?.contains(it) } == true
    }
}
