/*
 * Edits a MissionFilter kept in the field filter and hands it back when the screen closes. The
 * starting filter comes from the intent, or from the saved state after recreation. Each checkbox,
 * add result and remove action goes through updateFilter, which stores a new copy and redraws all
 * views through showFilter. In onCreate a background coroutine loads all missions, narrows them to
 * the source's missions, and fills the name maps and the available sets before the container is
 * shown. finish compares the edited filter with the intent's filter to choose the result.
 */
package ch.elvinix.florapp.ui.activity.missionfilter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.IntentCompat
import androidx.core.os.BundleCompat
import androidx.lifecycle.lifecycleScope

import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.databinding.MissionFilterActivityBinding
import ch.elvinix.florapp.domain.model.Species
import ch.elvinix.florapp.domain.model.SpeciesId
import ch.elvinix.florapp.domain.model.missions.MissionFilter
import ch.elvinix.florapp.domain.model.missions.MissionMarkerColor
import ch.elvinix.florapp.domain.model.missions.MissionOverview
import ch.elvinix.florapp.domain.model.missions.MissionTypeNameId
import ch.elvinix.florapp.domain.model.missions.TopicId
import ch.elvinix.florapp.ui.activity.missions.MissionsSource
import ch.elvinix.florapp.ui.activity.species.SelectSpeciesActivity
import ch.elvinix.florapp.ui.common.activity.BaseActivity
import ch.elvinix.florapp.ui.common.view.CheckBox

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Edits a mission filter. Species, topics and mission types can only be added from the missions
 * of the given source. Leaving the screen returns the filter, with RESULT_OK only when it changed.
 */
class MissionFilterActivity : BaseActivity() {
    companion object {
        private const val EXTRA_FILTER = "filter"
        private const val EXTRA_SOURCE = "source"

        /**
         * The filter and the source both travel as Serializable extras; filter() also reads the
         * result intent, which uses the same key.
         */
        fun intent(context: Context, filter: MissionFilter, source: MissionsSource): Intent =
            Intent(context, MissionFilterActivity::class.java)
                .putExtra(EXTRA_FILTER, filter)
                .putExtra(EXTRA_SOURCE, source)

        /**
         * The cast throws when the extra is absent, so this is only for the starting intent or a
         * RESULT_OK result.
         */
        fun filter(intent: Intent): MissionFilter =
            IntentCompat.getSerializableExtra(intent, EXTRA_FILTER, MissionFilter::class.java) as MissionFilter
    }

    private lateinit var binding: MissionFilterActivityBinding

    /**
     * Always read from the intent, so after recreation it is still the baseline that finish
     * compares with.
     */
    private val initialFilter by lazy { filter(intent) }
    /**
     * Set in onCreate before any listener can fire; after that it changes only through
     * updateFilter.
     */
    private lateinit var filter: MissionFilter

    /**
     * Names of everything a filter can hold, taken from all missions so that entries outside the
     * source are still named.
     */
    private var speciesNames = mapOf<SpeciesId, String>()
    private var topicNames = mapOf<TopicId, String>()
    private var missionTypeNames = mapOf<MissionTypeNameId, String>()

    // What the missions of the source offer
    private var availableSpecies = listOf<Species>()
    private var availableTopics = setOf<TopicId>()
    private var availableMissionTypes = setOf<MissionTypeNameId>()

    /**
     * Adds the picked species id to the targets; a cancelled pick or missing data leaves the
     * filter unchanged.
     */
    private val selectSpeciesAction = registerForActivityResult { result ->
        val data = result.data
        if (result.resultCode == RESULT_OK && data != null) {
            updateFilter(filter.copy(targetSpecies = filter.targetSpecies + SelectSpeciesActivity.species(data).id))
        }
    }

    /**
     * Topics and, below, mission types follow the same pattern as species: only a RESULT_OK pick
     * is added to the filter.
     */
    private val selectTopicAction = registerForActivityResult { result ->
        val data = result.data
        if (result.resultCode == RESULT_OK && data != null) {
            updateFilter(filter.copy(topics = filter.topics + SelectTopicActivity.topic(data)))
        }
    }

    private val selectMissionTypeAction = registerForActivityResult { result ->
        val data = result.data
        if (result.resultCode == RESULT_OK && data != null) {
            updateFilter(filter.copy(missionTypes = filter.missionTypes + SelectMissionTypeActivity.missionType(data)))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MissionFilterActivityBinding.inflate(layoutInflater)

        // A saved filter wins over the intent's, so edits survive recreation.
        filter = savedInstanceState?.let { BundleCompat.getSerializable(it, EXTRA_FILTER, MissionFilter::class.java) } ?: initialFilter

        binding.addTargetSpecies.setOnClickListener { onAddTargetSpeciesClick() }
        binding.addTopic.setOnClickListener { onAddTopicClick() }
        binding.addMissionType.setOnClickListener { onAddMissionTypeClick() }
        // Unchecking stores null rather than false, so an unchecked box sets no condition on that
        // property.
        binding.favoriteCheckbox.setOnCheckedChangeListener { _, checked ->
            updateFilter(filter.copy(favorite = if (checked) true else null))
        }
        binding.reportMissingCheckbox.setOnCheckedChangeListener { _, checked ->
            updateFilter(filter.copy(hasMissingReport = if (checked) true else null))
        }
        // A filter holds either "not uploaded" (true) or "uploaded" (false), so checking one of the
        // two unchecks the other.
        binding.reportNotUploadedCheckbox.setOnCheckedChangeListener { _, checked ->
            updateFilter(filter.copy(hasPendingUpload = if (checked) true else null))
        }
        // Unchecking clears hasPendingUpload to null, and showFilter then leaves both upload boxes
        // unchecked.
        binding.reportUploadedCheckbox.setOnCheckedChangeListener { _, checked ->
            updateFilter(filter.copy(hasPendingUpload = if (checked) false else null))
        }
        // Each colour box adds or removes its own colour from markerColor, so several colours may
        // be checked at once.
        connectMarkerColor(binding.statusOrangeCheckbox, MissionMarkerColor.ORANGE)
        connectMarkerColor(binding.statusYellowCheckbox, MissionMarkerColor.YELLOW)
        connectMarkerColor(binding.statusGreenCheckbox, MissionMarkerColor.GREEN)
        connectMarkerColor(binding.statusDarkGreenCheckbox, MissionMarkerColor.DARK_GREEN)
        setContentView(binding.root)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The container stays hidden until the load below finishes, so the add buttons and lists
        // are not used before the sets are filled.
        showLoadingState()

        // Missions are read off the main thread; the views are only filled back on Main.
        lifecycleScope.launch(Dispatchers.IO) {
            val service = DependencyProvider.domainService(this@MissionFilterActivity)
            val language = DependencyProvider.language
            val allMissions = service.missionOverviews()
            // With no source extra, every mission is available; otherwise the source picks its
            // subset from all missions.
            val missions = IntentCompat.getSerializableExtra(intent, EXTRA_SOURCE, MissionsSource::class.java)
                ?.missions(service, allMissions) ?: allMissions

            // associate keeps the last name when an id appears in several missions.
            speciesNames = allMissions.mapNotNull(MissionOverview::species).associate { it.id to it.name }
            topicNames = service.topics().associate { it.id to it.name.item(language) }
            missionTypeNames = allMissions.associate { it.typeId to it.typeName }
            // Species are deduplicated by id and sorted by name, so the picker lists each species
            // once.
            availableSpecies = missions.mapNotNull(MissionOverview::species).distinctBy { it.id }.sortedBy { it.name }
            availableTopics = missions.flatMap(MissionOverview::topicIds).toSet()
            availableMissionTypes = missions.map(MissionOverview::typeId).toSet()

            // The fields above are written on the IO thread and read by showFilter only after this
            // switch to Main.
            withContext(Dispatchers.Main) {
                showReadyState()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the edited filter is saved; initialFilter is read again from the intent.
        outState.putSerializable(EXTRA_FILTER, filter)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.mission_filter, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up goes through back handling, so finish() still returns the filter.
            android.R.id.home -> onBackPressedDispatcher.onBackPressed()
            // Clears every condition with a default MissionFilter; finish decides whether this is
            // a change by comparing it with the starting filter.
            R.id.remove_filter -> updateFilter(MissionFilter())
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun finish() {
        // Compared with equals rather than identity, because every update makes a new copy, so
        // identity would always differ.
        if (filter != initialFilter) {
            setResult(RESULT_OK, Intent().putExtra(EXTRA_FILTER, filter))
        } else {
            setResult(RESULT_CANCELED)
        }
        super.finish()
    }

    private fun connectMarkerColor(checkBox: CheckBox, color: MissionMarkerColor) {
        checkBox.setOnCheckedChangeListener { _, checked ->
            updateFilter(filter.copy(markerColor = if (checked) filter.markerColor + color else filter.markerColor - color))
        }
    }

    /**
     * Offers only the source's species that are not yet targets; showFilter disables the button
     * when none are left.
     */
    private fun onAddTargetSpeciesClick() {
        val species = availableSpecies.map { it.id }.filter { !filter.targetSpecies.contains(it) }
        selectSpeciesAction.launch(SelectSpeciesActivity.intent(this, species))
    }

    private fun onAddTopicClick() {
        // The set difference leaves the topics the source offers that the filter does not hold
        // yet; mission types below work the same way.
        selectTopicAction.launch(SelectTopicActivity.intent(this, availableTopics - filter.topics))
    }

    private fun onAddMissionTypeClick() {
        selectMissionTypeAction.launch(SelectMissionTypeActivity.intent(this, availableMissionTypes - filter.missionTypes))
    }

    /**
     * The single path for every change: it stores the copy and redraws the whole screen from it.
     */
    private fun updateFilter(filter: MissionFilter) {
        this.filter = filter
        showFilter()
    }

    private fun showLoadingState() {
        binding.loader.visibility = View.VISIBLE
        binding.container.visibility = View.GONE
    }

    private fun showReadyState() {
        binding.loader.visibility = View.GONE
        binding.container.visibility = View.VISIBLE
        showFilter()
    }

    /**
     * Checkboxes are set silently, so showing the filter does not change it again.
     */
    private fun showFilter() {
        // Nullable flags show as checked only when exactly true; the uploaded box only when
        // hasPendingUpload is false, so null leaves both unchecked.
        binding.favoriteCheckbox.setCheckedSilent(filter.favorite == true)
        binding.reportMissingCheckbox.setCheckedSilent(filter.hasMissingReport == true)
        binding.reportNotUploadedCheckbox.setCheckedSilent(filter.hasPendingUpload == true)
        binding.reportUploadedCheckbox.setCheckedSilent(filter.hasPendingUpload == false)
        binding.statusOrangeCheckbox.setCheckedSilent(filter.markerColor.contains(MissionMarkerColor.ORANGE))
        binding.statusYellowCheckbox.setCheckedSilent(filter.markerColor.contains(MissionMarkerColor.YELLOW))
        binding.statusGreenCheckbox.setCheckedSilent(filter.markerColor.contains(MissionMarkerColor.GREEN))
        binding.statusDarkGreenCheckbox.setCheckedSilent(filter.markerColor.contains(MissionMarkerColor.DARK_GREEN))

        // A group is hidden when the source offers nothing for it and the filter holds nothing of
        // it.
        binding.targetSpeciesGroup.visibility =
            if (availableSpecies.isEmpty() && filter.targetSpecies.isEmpty()) View.GONE else View.VISIBLE
        // Add stays enabled while at least one available species is not yet in the filter.
        binding.addTargetSpecies.isEnabled = availableSpecies.any { !filter.targetSpecies.contains(it.id) }
        // An entry missing from the name map is shown by its toString.
        showItems(binding.targetSpeciesList, filter.targetSpecies.map { it to (speciesNames[it] ?: it.toString()) }) {
            // Removing goes through updateFilter, whose redraw drops the item from the list.
            updateFilter(filter.copy(targetSpecies = filter.targetSpecies - it))
        }

        binding.topicsGroup.visibility =
            if (availableTopics.isEmpty() && filter.topics.isEmpty()) View.GONE else View.VISIBLE
        binding.addTopic.isEnabled = (availableTopics - filter.topics).isNotEmpty()
        showItems(binding.topicsList, filter.topics.map { it to (topicNames[it] ?: it.toString()) }) {
            updateFilter(filter.copy(topics = filter.topics - it))
        }

        binding.missionTypesGroup.visibility =
            if (availableMissionTypes.isEmpty() && filter.missionTypes.isEmpty()) View.GONE else View.VISIBLE
        binding.addMissionType.isEnabled = (availableMissionTypes - filter.missionTypes).isNotEmpty()
        showItems(binding.missionTypesList, filter.missionTypes.map { it to (missionTypeNames[it] ?: it.toString()) }) {
            updateFilter(filter.copy(missionTypes = filter.missionTypes - it))
        }
    }

    /**
     * Rebuilds the list with one item per entry, sorted by name; closing an item removes its entry.
     */
    private fun <T> showItems(list: LinearLayout, items: List<Pair<T, String>>, onRemove: (T) -> Unit) {
        // Cleared first, because showFilter runs after every change and would otherwise add the
        // items again.
        list.removeAllViews()
        items.sortedBy { it.second }.forEach { (id, name) ->
            list.addView(MissionFilterListItem(this).apply {
                text = name
                // The lambda reads the field filter when the item is closed, so the entry is
                // removed from the filter current at that moment.
                onClose = { onRemove(id) }
            })
        }
    }
}
