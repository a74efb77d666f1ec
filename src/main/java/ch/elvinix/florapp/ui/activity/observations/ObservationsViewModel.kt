/*
 * Loads observations on a background coroutine into a full list of display items, then publishes a
 * filtered and sorted view of them as a State through LiveData. The search text, the species group
 * and the modified flag are kept in the SavedStateHandle, while the sort order is kept in
 * Preferences. Every user change and every per-item update feeds into updateState, which chooses
 * between Empty, NoMatch and Ready. updateItem returns early while the state is still Loading.
 */
package ch.elvinix.florapp.ui.activity.observations

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.data.Preferences
import ch.elvinix.florapp.domain.model.Certainty
import ch.elvinix.florapp.domain.model.Observation
import ch.elvinix.florapp.domain.model.ObservationId
import ch.elvinix.florapp.domain.model.SortOrder
import ch.elvinix.florapp.domain.model.Species
import ch.elvinix.florapp.domain.model.SpeciesGroup
import ch.elvinix.florapp.domain.model.SurveyReference
import ch.elvinix.florapp.filter.ObservationFilter
import ch.elvinix.florapp.ui.common.DisplayLogic
import ch.elvinix.florapp.util.extension.getApplication
import ch.elvinix.florapp.util.extension.isSorted
import ch.elvinix.florapp.util.livedata.NonNullLiveData
import ch.elvinix.florapp.util.livedata.NonNullMutableLiveData
import java.text.SimpleDateFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * When observationIds is null or empty, every observation from the domain service is shown.
 * Otherwise only those whose id is in the set are shown.
 */
class ObservationsViewModel(
    application: Application,
    private val savedState: SavedStateHandle,
    observationIds: List<ObservationId>?
) : AndroidViewModel(application) {
    private val _state: NonNullMutableLiveData<State> = NonNullMutableLiveData(State.Loading)
    val state: NonNullLiveData<State> = _state

    /**
     * Unfiltered items in load order, with inserted items appended at the end. It is assigned on a
     * Dispatchers.Default coroutine in init.
     */
    private lateinit var allItems: ArrayList<InternalListItem>
    /**
     * The order the published list actually has. It is null when the list no longer matches
     * sortOrder, and BY_MATCH while a search filter is active.
     */
    private var effectiveSortOrder: SortOrder? = null

    private val dateFormat = SimpleDateFormat(application.getString(R.string.full_date))
    private val observationIds: HashSet<ObservationId> = HashSet(observationIds ?: emptyList())
    private val observationFilter = ObservationFilter()
    private var sortOrder: SortOrder = Preferences.instance(application).observationsSortOrder

    /**
     * Stored in the SavedStateHandle, so it survives process recreation and defaults to false.
     */
    var modified: Boolean
        get() = savedState.get<Boolean>("modified") ?: false
        private set(value) = savedState.set("modified", value)

    init {
        // The work runs off the main thread, which is why updateState publishes with postValue
        // rather than setValue.
        viewModelScope.launch(Dispatchers.Default) {
            allItems = loadAllItems()
            updateState(filteredAndSortedItems(allItems))
        }
    }

    /**
     * Re-reads the observation and compares it with allItems. For example, an observation found in
     * the service but not in the list is inserted, and a missing observation with a known index is
     * deleted. If both are absent, nothing changes, but modified still becomes true.
     */
    fun updateItem(id: ObservationId) {
        if (_state.value == State.Loading) {
            return
        }

        val observation = DependencyProvider.domainService(getApplication()).observation(id)
        val index = allItems.indexOfFirst { it.id == id }
        modified = true
        when {
            observation != null && index >= 0 -> updateExistingItem(observation, index)
            observation != null && index == -1 -> insertNewItem(observation)
            observation == null && index >= 0 -> deleteExistingItem(id, index)
        }
    }

    fun updateSpeciesGroup(speciesGroup: SpeciesGroup?) {
        if (this.speciesGroup == speciesGroup) {
            return
        }

        this.speciesGroup = speciesGroup
        updateState(filteredAndSortedItems(allItems))
    }

    fun updateFilter(filter: String) {
        // Whitespace-only input normalizes to an empty string, which turns text filtering off and
        // re-enables sorting.
        val normalizedFilter = filter.trim().toString()
        if (this.filter == normalizedFilter) {
            return
        }

        this.filter = normalizedFilter
        updateState(filteredAndSortedItems(allItems))
    }

    /**
     * The check is against effectiveSortOrder, not sortOrder. For example, if sortOrder is BY_NAME
     * but an edit left the list unsorted (effective null), choosing BY_NAME again skips the
     * preference write and still re-sorts.
     */
    fun updateSortOrder(sortOrder: SortOrder) {
        if (this.effectiveSortOrder == sortOrder) {
            return
        }

        if (this.sortOrder != sortOrder) {
            this.sortOrder = sortOrder
            Preferences.instance(getApplication()).observationsSortOrder = sortOrder
        }
        updateState(filteredAndSortedItems(allItems))
    }

    /**
     * Ready and NoMatch carry the species group's name rather than the group itself.
     */
    sealed class State {
        object Loading : State()
        object Empty : State()
        class NoMatch(
            val sortOrder: SortOrder?,
            val filter: String,
            val speciesGroup: String?,
        ) : State()

        class Ready(
            val sortOrder: SortOrder?,
            val filter: String,
            val speciesGroup: String?,
            val items: List<InternalListItem>,
            val highlightItemAtIndex: Int?,
        ) : State()

        val canAdd: Boolean
            get() = this !is Loading
        /**
         * Sorting is offered only without a search text, because filtered results are shown in
         * BY_MATCH order.
         */
        val canSort: Boolean
            get() = (this is Ready && this.filter.isEmpty()) || this is NoMatch
        val canSelectSpeciesGroup: Boolean
            get() = this is Ready || this is NoMatch
        /**
         * A single unfiltered item gives nothing to filter. Once a filter is set, it stays
         * editable even when nothing matches.
         */
        val canFilter: Boolean
            get() = (this is Ready && (this.items.size > 1 || this.filter.isNotEmpty())) || (this is
                    NoMatch && this.filter.isNotEmpty())
    }

    enum class Synchronization {
        SYNCHRONIZED,
        PARTIALLY_SYNCHRONIZED,
        UNSYNCHRONIZED
    }


    /**
     * Holds display strings formatted once at creation, plus the source Observation used for
     * sorting, filtering and species lookup.
     */
    class InternalListItem(
        override val id: ObservationId,
        override val originalSpecies: String?,
        override val speciesName: String,
        override val speciesAltName: String?,
        override val reference: String?,
        override val time: String,
        override val survey: String?,
        override val certainty: Certainty,
        override val synchronization: Synchronization,
        val observation: Observation
    ) : ListItem {
        override val species: Species
            get() = observation.species
    }


    interface ListItem {
        val id: ObservationId
        val originalSpecies: String?
        val speciesName: String
        val speciesAltName: String?
        val reference: String?
        val species: Species
        val time: String
        val survey: String?
        val certainty: Certainty
        val synchronization: Synchronization
    }


    private var speciesGroup: SpeciesGroup?
        get() = savedState.get<SpeciesGroup?>("speciesGroup")
        set(value) = savedState.set("speciesGroup", value)

    private var filter: String
        get() = savedState.get<String>("filter") ?: ""
        set(value) = savedState.set("filter", value)


    /**
     * Applies the observationIds restriction and converts each observation. An observation without
     * an id makes listItemFromObservation throw.
     */
    private fun loadAllItems(): ArrayList<InternalListItem> {
        var observations = DependencyProvider.domainService(getApplication()).observations(true)

        if (observationIds.isNotEmpty()) {
            observations = observations.filter { observationIds.contains(it.id) }
        }

        return observations.map { listItemFromObservation(it) }.toCollection(ArrayList())
    }

    /**
     * Replaces the item in place in the published list without re-sorting, so the position stays
     * stable. updateState then checks the order again and may report a null effective sort order.
     * The replaced item becomes the highlighted one.
     */
    private fun updateExistingItem(observation: Observation, index: Int) {
        val item = listItemFromObservation(observation)
        allItems[index] = item

        (state.value as? State.Ready)?.let { readyState ->
            readyState.items.indexOfFirst { it.id == observation.id }.takeIf { it >= 0 }?.let {
                updateState(ArrayList(readyState.items).apply {
                    this[it] = item
                }, item)
            }
        }
    }

    /**
     * Clearing the filter and, when needed, the species group guarantees the new item survives
     * filteredAndSortedItems, so it can be highlighted.
     */
    private fun insertNewItem(observation: Observation) {
        // Reset search filter to ensure that the new item is included
        filter = ""
        if (observation.species.speciesGroup != speciesGroup) {
            // Also reset species group selector to ensure that the new item is included
            speciesGroup = null
        }

        val item = listItemFromObservation(observation)
        allItems.add(item)
        updateState(filteredAndSortedItems(allItems), item)
    }

    /**
     * Removes the item from allItems and from the published list without re-filtering or
     * re-sorting. If allItems becomes empty, updateState publishes Empty.
     */
    private fun deleteExistingItem(id: ObservationId, index: Int) {
        allItems.removeAt(index)

        (state.value as? State.Ready)?.let { readyState ->
            updateState(readyState.items.filterTo(ArrayList()) { it.id != id })
        }
    }

    /**
     * Emptiness of allItems decides Empty, while emptiness of the given items decides NoMatch.
     * justSelected is turned into an index within items.
     */
    private fun updateState(items: List<InternalListItem>, justSelected: InternalListItem? = null) {
        if (allItems.isEmpty()) {
            _state.postValue(State.Empty)
        } else {
            effectiveSortOrder = if (filter.isEmpty()) {
                // The effective sort order is sortOrder only if the list is really in that order,
                // as checked with the same comparator used by sortedItems.
                sortOrder.takeIf { items.isSorted() }
            } else {
                SortOrder.BY_MATCH
            }

            if (items.isEmpty()) {
                _state.postValue(State.NoMatch(effectiveSortOrder, filter, speciesGroup?.name))
            } else {
                _state.postValue(
                    State.Ready(
                        effectiveSortOrder,
                        filter,
                        speciesGroup?.name,
                        items,
                        justSelected?.let { position -> items.indexOfFirst { it.id == position.id }
                            .takeIf { it >= 0 }}
                    )
                )
            }
        }
    }

    /**
     * BY_NAME sorts case-insensitively by species name, newest first within equal names.
     * BY_CERTAINTY puts non-CERTAIN items first, because false sorts before true, then sorts by
     * name and time. Any other order keeps the input order.
     */
    private fun sortedItems(items: List<InternalListItem>): List<InternalListItem> {
        return when (sortOrder) {
            SortOrder.BY_NAME ->
                items.sortedWith(compareBy<InternalListItem, String>(String.CASE_INSENSITIVE_ORDER) { item -> item.observation.speciesName }
                    .thenByDescending { item -> item.observation.time.time }
                )

            SortOrder.BY_TIME ->
                items.sortedByDescending { item -> item.observation.time.time }

            SortOrder.BY_CERTAINTY ->
                items.sortedWith(
                    compareBy<InternalListItem> { item -> item.observation.certainty == Certainty.CERTAIN }
                    .thenBy(String.CASE_INSENSITIVE_ORDER) { item -> item.observation.speciesName }
                    .thenByDescending { item -> item.observation.time.time }
                )

            else -> items
        }
    }

    /**
     * The species-group filter is applied first. A search text then replaces sorting entirely with
     * the ordering returned by ObservationFilter.
     */
    private fun filteredAndSortedItems(items: List<InternalListItem>): List<InternalListItem> {
        var remainingItems: List<InternalListItem> = items

        speciesGroup?.let { speciesGroup ->
            remainingItems = remainingItems.filter { it.observation.species.speciesGroup == speciesGroup }
        }

        return if (filter.isEmpty()) {
            sortedItems(remainingItems)
        } else {
            observationFilter.filter(remainingItems, filter) { it.observation }
        }
    }

    /**
     * Uses the same comparators as sortedItems. Any other order, such as BY_MATCH, is never
     * considered sorted.
     */
    private fun List<InternalListItem>.isSorted(): Boolean {
        return when (sortOrder) {
            SortOrder.BY_NAME ->
                isSorted(
                    compareBy<InternalListItem, String>(String.CASE_INSENSITIVE_ORDER) { it.observation.speciesName }
                    .thenByDescending { it.observation.time.time }
                )

            SortOrder.BY_TIME ->
                isSorted(compareByDescending { it.observation.time.time })

            SortOrder.BY_CERTAINTY ->
                isSorted(
                    compareBy<InternalListItem> { it.observation.certainty == Certainty.CERTAIN }
                    .thenBy(String.CASE_INSENSITIVE_ORDER) { it.observation.speciesName }
                    .thenByDescending { it.observation.time.time }
                )

            else -> false
        }
    }

    private fun listItemFromObservation(observation: Observation): InternalListItem {
        // Items are matched by id throughout, so an unsaved observation cannot be represented.
        val id = observation.id ?: throw IllegalStateException("Cannot display unsaved observation")

        return InternalListItem(
            id,
            observation.originalSpecies,
            observation.speciesName,
            observation.species.altName,
            observation.species.reference?.name,
            dateFormat.format(observation.time),
            observation.survey?.let { surveyName(it) },
            observation.certainty,
            synchronization(observation),
            observation
        )
    }


    /**
     * A non-blank survey name is prefixed with the localized survey label. A blank name defers to
     * DisplayLogic, which is passed the survey type.
     */
    private fun surveyName(reference: SurveyReference) =
            if (reference.name.isNotBlank()) {
                "${getApplication<Application>().getString(R.string.observations_survey)} ${reference.name}"
            } else {
                DisplayLogic.surveyName(getApplication(), reference.type, reference.name)
            }

    /**
     * Full synchronization with pictures is checked first, so PARTIALLY_SYNCHRONIZED means
     * synchronized without all pictures.
     */
    private fun synchronization(observation: Observation) =
            when {
                observation.isSynchronizedWithPictures -> Synchronization.SYNCHRONIZED
                observation.isSynchronized -> Synchronization.PARTIALLY_SYNCHRONIZED
                else -> Synchronization.UNSYNCHRONIZED
            }
}
