/*
 * Holds and derives the data the map screen draws, and publishes it as one State.Ready snapshot,
 * with camera moves sent on a separate stream. That data covers the layer choice, grid,
 * observations, surveys, missions, occurrence sectors, neophyte reports and tracklogs. Public
 * select, update and notify methods change private fields, rerun the update* or load* step for
 * whatever depends on the change, and end with updateState, which builds the snapshot and posts
 * it; no snapshot is posted while initialized is false. Grid lines, presence squares, occurrence
 * sectors and flash inventory squares are computed in LV95 and turned back into WGS84 corners.
 * Filters, the grid and the modified flag live in SavedStateHandle, and layer and grid choices are
 * also written to Preferences. Reloads and neophyte queries run as coroutines on Dispatchers.IO;
 * the two neophyte queries share one job slot, so a newer one cancels the older.
 */
package ch.elvinix.florapp.ui.activity.map

import android.app.Application
import android.location.Location
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import ch.elvinix.florapp.Flavor
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.data.NeophyteReportOccurrencesManager
import ch.elvinix.florapp.data.NeophyteReportSummariesManager
import ch.elvinix.florapp.data.Preferences
import ch.elvinix.florapp.domain.DomainService
import ch.elvinix.florapp.domain.TracklogService
import ch.elvinix.florapp.domain.model.Coordinate
import ch.elvinix.florapp.domain.model.CoordinateBounds
import ch.elvinix.florapp.domain.model.Grid
import ch.elvinix.florapp.domain.model.LocationInfo
import ch.elvinix.florapp.domain.model.NeophyteReportDetails
import ch.elvinix.florapp.domain.model.NeophyteReportOccurrence
import ch.elvinix.florapp.domain.model.NeophyteReportSummary
import ch.elvinix.florapp.domain.model.NeophyteReportSummaryType
import ch.elvinix.florapp.domain.model.Observation
import ch.elvinix.florapp.domain.model.ObservationId
import ch.elvinix.florapp.domain.model.ObservationRemoteId
import ch.elvinix.florapp.domain.model.OccurrenceSectorId
import ch.elvinix.florapp.domain.model.Presence
import ch.elvinix.florapp.domain.model.Species
import ch.elvinix.florapp.domain.model.SurveyId
import ch.elvinix.florapp.domain.model.Survey
import ch.elvinix.florapp.domain.model.Tracklog
import ch.elvinix.florapp.domain.model.TracklogId
import ch.elvinix.florapp.domain.model.TracklogWithLocations
import ch.elvinix.florapp.domain.model.missions.GeometryObject
import ch.elvinix.florapp.domain.model.missions.Mission
import ch.elvinix.florapp.domain.model.missions.MissionFilter
import ch.elvinix.florapp.domain.model.missions.MissionId
import ch.elvinix.florapp.domain.model.missions.MissionMarkerColorSource
import ch.elvinix.florapp.domain.model.missions.MissionOverview
import ch.elvinix.florapp.domain.model.missions.MissionProgress
import ch.elvinix.florapp.domain.model.missions.MissionStatus
import ch.elvinix.florapp.domain.model.missions.MissionType
import ch.elvinix.florapp.ui.common.DisplayLogic
import ch.elvinix.florapp.util.Strings
import ch.elvinix.florapp.util.coordinates.LV95
import ch.elvinix.florapp.util.extension.addDistance
import ch.elvinix.florapp.util.extension.formatCompact
import ch.elvinix.florapp.util.extension.toCoordinate
import ch.elvinix.florapp.util.extension.toCoordinateBounds
import ch.elvinix.florapp.util.extension.toLatLng
import ch.elvinix.florapp.util.livedata.NonNullLiveData
import ch.elvinix.florapp.util.livedata.NonNullMutableLiveData
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.VisibleRegion
import java.io.File
import java.text.DateFormat
import java.util.Date
import java.util.EnumSet
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * The optional active observation, survey and mission id decide what counts as active. They also
 * decide which marker is hidden while its position is being changed, where the camera starts, and
 * which mission layers are offered.
 */
class MapViewModel(
    application: Application,
    private val savedState: SavedStateHandle,
    val activeObservation: Observation?,
    val activeSurvey: Survey?,
    val activeMissionId: MissionId?
) : AndroidViewModel(application) {

    companion object {
        private val TAG = MapViewModel::class.java.simpleName
        /**
         * Id given to an observation whose own id is null, in createObservation.
         * stopChangePosition filters by the same value, so the entry for an unsaved active
         * observation is replaced rather than added twice.
         */
        private val newObservationId = ObservationId(0)
        /**
         * Plays the same role for surveys as newObservationId, in createSurvey and
         * stopChangePosition.
         */
        private val newSurveyId = SurveyId(0)
        /**
         * Latitude/longitude box framed when there is nothing else to show: it is the last branch
         * of both center and determineInitialCameraPosition.
         */
        private val switzerlandBounds = CoordinateBounds(Coordinate(45.725324, 5.763273), Coordinate(47.953114, 10.674161))
        /**
         * Entry i is the layer that toggles overlay i of the active mission. The array length caps
         * how many overlays initializeLayers offers and updateState shows.
         */
        private val overlayLayers = arrayOf(
            Layer.OVERLAY1,
            Layer.OVERLAY2,
            Layer.OVERLAY3,
            Layer.OVERLAY4,
            Layer.OVERLAY5
        )
    }

    /**
     * Starts as Loading. It becomes Ready only through updateState, and only once initialized is
     * true.
     */
    private val _state = NonNullMutableLiveData<State>(State.Loading)
    val state: NonNullLiveData<State> = _state

    /**
     * Kept apart from the state: updateState never touches it, so rebuilding a snapshot does not
     * repeat a camera move. setCameraAction writes it on the main thread and postCameraAction
     * posts it from background coroutines.
     */
    private val _cameraAction = MutableLiveData<CameraAction?>(CameraAction.None)
    val cameraAction: LiveData<CameraAction?> = _cameraAction

    private val occurrencesProvider = DependencyProvider.occurrencesProvider(application)
    private val tracklogService = DependencyProvider.tracklogService(application)
    /**
     * Builds the survey description text in createSurvey, as a medium date in the device's default
     * locale.
     */
    private val surveyDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())
    /**
     * Each manager is handed its own subfolder of the app cache directory, created by
     * cacheDirectory.
     */
    private val neophyteReportSummariesManager = NeophyteReportSummariesManager(cacheDirectory("report-summaries"))
    /**
     * The lambda resolves a species by id through the domain service each time the manager asks.
     */
    private val neophyteReportOccurrencesManager = NeophyteReportOccurrencesManager(
        cacheDirectory("report-occurrences"),
        { id -> DependencyProvider.domainService(application).species(id) },
    )
    /**
     * availableLayers is what the active mission, the loaded data and the app flavor allow;
     * selectedLayers is what the user picked. A layer takes effect only when it is in both sets,
     * as hasLayer checks.
     */
    private var availableLayers = setOf<Layer>()
    private var selectedLayers = setOf<Layer>()
    /**
     * Each derived list below is rebuilt by its update* or load* method and copied as it stands
     * into every Ready snapshot. A list that is not refreshed after its inputs change is published
     * stale.
     */
    private var layers = listOf<State.Layer>()
    private var grids = listOf<State.Grid>()
    private var gridLines = listOf<State.GridLine>()
    private var overlays = listOf<State.Overlay>()
    private var observations = listOf<State.InternalObservation>()
    private var surveys = listOf<State.InternalSurvey>()
    private var missions = listOf<State.Mission>()
    private var visibleMissions = listOf<State.Mission>()
    private var flashInventoryPerimeters = listOf<State.FlashInventoryPerimeter>()
    private var presenceAreas = listOf<State.PresenceArea>()
    private var occurrenceSectorAreas = listOf<State.OccurrenceSector>()
    private var knownLocations = listOf<State.KnownLocation>()
    private var neophyteReportSummaries = listOf<State.InternalNeophyteReportSummaryInfo>()
    private var neophyteReportOccurrences = listOf<State.InternalNeophyteReportOccurrence>()
    private var tracklogs = listOf<State.Tracklog>()
    private var activeTracklog: State.Tracklog? = null
    private var activeMission: Mission? = null
    /**
     * True between startChangePosition and stopChangePosition. During that time the active
     * observation and survey markers are left out of the snapshot and canChangeLocation is false.
     */
    private var isChangingPosition = false
    /**
     * Last region reported by updateVisibleRegion. While it is null, every geometry step (grid,
     * presence, sectors, perimeters, neophyte data) produces nothing or keeps its previous list.
     */
    private var visibleRegion: VisibleRegion? = null
    private var selectedMission: State.MissionInfo? = null
    private var selectedOccurrenceSector: State.OccurrenceSectorInfo? = null
    private var selectedKnownLocation: State.KnownLocationInfo? = null
    /**
     * Shared by the summary and occurrence loads. Starting either one cancels whichever request is
     * still running, so only the newest result is written.
     */
    private var updateNeophyteReportDataJob: Job? = null

    @JvmField
    internal var fetchNeophyteReportDetailsJob: Job? = null

    @JvmField
    internal var neophyteReportSummaryLoading: State.NeophyteReportSummaryInfo? = null

    @JvmField
    internal var neophyteReportDetails: List<NeophyteReportDetails>? = null
    private var selectedNeophyteReportOccurrence: State.NeophyteReportOccurrenceInfo? = null
    /**
     * Zoom starts at 0. The first real zoom therefore counts as a change in updateVisibleRegion,
     * and at 17 or more it counts as zooming in.
     */
    private var zoom = 0f
    private var viewWidthDp = 0
    /**
     * Mirrors the active flag from the tracklog listener. updateState turns it into STARTED or
     * STOPPED.
     */
    private var isTracking = false

    @JvmField
    internal var initialized = false
    /**
     * Receives tracklog updates from tracklogService once the init block has registered it.
     * onCleared unregisters it.
     */
    private val tracklogListener: TracklogService.Listener = object : TracklogService.Listener {
        override fun onTracklog(item: TracklogWithLocations?, active: Boolean) {
            isTracking = active
            // An item that is null or has no id is treated as having no active tracklog. The
            // active one is flagged isActive = true so it can be told apart from the stored list.
            activeTracklog = if (item != null && item.id != null) {
                State.Tracklog(item.id!!, item.locations, true)
            } else {
                null
            }
            updateState()
        }

        override fun onTracklogs(items: List<TracklogWithLocations>) {
            // Stored tracklogs without an id are dropped, and the rest are marked inactive.
            tracklogs = items.mapNotNull {
                if (it.id != null) State.Tracklog(it.id!!, it.locations, false) else null
            }
            // Before the first Ready snapshot the list is only stored, and it is used by the first
            // updateState after initialization.
            if (_state.value is State.Ready) {
                updateState()
            }
        }
    }

    /**
     * The listener is registered before loading starts. Callbacks that arrive during loading are
     * therefore stored, and updateState ignores them until initialized is true.
     */
    init {
        tracklogService.addListener(tracklogListener)
        viewModelScope.launch(Dispatchers.IO) { initializeMap(application) }
    }

    /**
     * Saved in SavedStateHandle, so it survives recreation. Once set to true by a notify* call or
     * by a dirty active object, nothing in this class sets it back to false.
     */
    var modified: Boolean
        get() = savedState.get<Boolean?>("modified") ?: false
        private set(modified) {
            savedState["modified"] = modified
        }

    val activeMissionSpecies: Species?
        get() = activeMission?.species

    /**
     * Distinct species across all loaded observations, with duplicates merged by the Set.
     */
    val allObservationSpecies: Set<Species>
        get() = observations.map { it.observation.species }.toSet()

    /**
     * An empty MissionFilter is used while nothing is saved. Setting it here does not refresh the
     * missions, so updateMissionFilter follows it with updateMissions.
     */
    var missionFilter: MissionFilter
        get() = savedState.get<MissionFilter?>("missionFilter") ?: MissionFilter()
        private set(filter) {
            savedState["missionFilter"] = filter
        }

    /**
     * Passed through from tracklogService as it is.
     */
    val canSelectStartContinueTracklog: Boolean
        get() = tracklogService.canContinueTracklog

    /**
     * Unregisters the listener, so the service stops calling back into a cleared view model.
     */
    override fun onCleared() {
        super.onCleared()
        tracklogService.removeListener(tracklogListener)
    }

    /**
     * The title comes from the string resource, with {date} replaced by the current date in
     * compact form. The second argument is whether an active mission id was given.
     */
    fun createNewTracklog(): Tracklog =
        Tracklog(
            getApplication<Application>().getString(R.string.map_tracklog_title)
                .replace("{date}", Date().formatCompact()),
            activeMissionId != null
        )

    /**
     * Saves the new selection, reruns only the derived data whose layer was switched on or off,
     * and then republishes the layer list and the state.
     */
    fun updateLayers(selectedLayers: Set<Layer>) {
        var selectedLayers = selectedLayers
        val previousSelectedLayers = this.selectedLayers
        // the two swisstopo base maps exclude each other: keep the newly chosen one
        if (selectedLayers.contains(Layer.SWISSTOPO_MAP) && selectedLayers.contains(Layer.SWISSTOPO_PHOTO)) {
            // If the old selection had SWISSTOPO_MAP and both are now picked, MAP is dropped and
            // PHOTO kept. Otherwise PHOTO is dropped, so the base map just picked wins.
            selectedLayers = if (this.selectedLayers.contains(Layer.SWISSTOPO_MAP)) {
                selectedLayers - Layer.SWISSTOPO_MAP
            } else {
                selectedLayers - Layer.SWISSTOPO_PHOTO
            }
        }
        this.selectedLayers = selectedLayers
        // EnumSet.copyOf throws on an empty collection that is not an EnumSet, so the empty
        // selection is stored as noneOf instead.
        Preferences.instance(getApplication()).mapLayers = if (this.selectedLayers.isEmpty()) EnumSet.noneOf(Layer::class.java) else EnumSet.copyOf(this.selectedLayers)
        // Each block runs only when that layer's membership flipped, so unrelated toggles do not
        // recompute sectors, missions or neophyte data.
        if (previousSelectedLayers.contains(Layer.OCCURRENCES) != this.selectedLayers.contains(Layer.OCCURRENCES)) {
            updateOccurrenceSectorAreas()
            updateSelectedOccurrenceSector(null)
        }
        if (previousSelectedLayers.contains(Layer.FLASH_INVENTORIES) != this.selectedLayers.contains(Layer.FLASH_INVENTORIES)) {
            // Flash inventories are part of the missions list, so both the visible missions and
            // the 100 m squares depend on this layer.
            updateMissions()
            updateFlashInventoryPerimeters()
            updateSelectedMission(null)
        }
        if (previousSelectedLayers.contains(Layer.MISSIONS) != this.selectedLayers.contains(Layer.MISSIONS)) {
            updateMissions()
            updateSelectedMission(null)
        }
        if (previousSelectedLayers.contains(Layer.KNOWN_PLACES) != this.selectedLayers.contains(Layer.KNOWN_PLACES)) {
            updateSelectedKnownLocation(null)
        }
        if (previousSelectedLayers.contains(Layer.NEOPHYTE_SUMMARIES) != this.selectedLayers.contains(Layer.NEOPHYTE_SUMMARIES)) {
            updateNeophyteReportSummaries()
        }
        var toast: String? = null
        // The hint is shown only when the layer was just switched on below zoom 17, where
        // occurrences cannot be drawn yet.
        if (previousSelectedLayers.contains(Layer.NEOPHYTE_OCCURRENCES) != this.selectedLayers.contains(Layer.NEOPHYTE_OCCURRENCES)) {
            updateNeophyteReportOccurrences()
            if (!previousSelectedLayers.contains(Layer.NEOPHYTE_OCCURRENCES) && this.selectedLayers.contains(Layer.NEOPHYTE_OCCURRENCES) && !canDrawNeophyteReportOccurrences) {
                toast = getApplication<Application>().getString(R.string.map_neophyte_occurrences_hint)
            }
        }
        // Rebuilds the State.Layer list so the menu shows the new check marks before the snapshot
        // is posted.
        updateLayers()
        updateState(toast = toast)
    }

    /**
     * If neither missions layer is on, it turns both on and saves them, so the filtered result can
     * be seen at once.
     */
    fun updateMissionFilter(filter: MissionFilter) {
        missionFilter = filter
        if (!selectedLayers.contains(Layer.MISSIONS) && !selectedLayers.contains(Layer.FLASH_INVENTORIES)) {
            selectedLayers = selectedLayers + Layer.MISSIONS + Layer.FLASH_INVENTORIES
            Preferences.instance(getApplication()).mapLayers = if (selectedLayers.isEmpty()) EnumSet.noneOf(Layer::class.java) else EnumSet.copyOf(selectedLayers)
            updateLayers()
        }
        updateMissions()
        updateState()
    }

    /**
     * Turns on the summaries layer only when neither neophyte layer is on. Both loaders then rerun
     * with the new species restriction.
     */
    fun updateNeophyteFilter(species: Species?) {
        neophyteFilter = species
        if (!selectedLayers.contains(Layer.NEOPHYTE_SUMMARIES) && !selectedLayers.contains(Layer.NEOPHYTE_OCCURRENCES)) {
            selectedLayers = selectedLayers + Layer.NEOPHYTE_SUMMARIES
            Preferences.instance(getApplication()).mapLayers = if (selectedLayers.isEmpty()) EnumSet.noneOf(Layer::class.java) else EnumSet.copyOf(selectedLayers)
            updateLayers()
        }
        updateNeophyteReportSummaries()
        updateNeophyteReportOccurrences()
        updateState()
    }

    /**
     * Switches the observations layer on if needed. Presence areas are recomputed because, when
     * there is no active mission, they follow the observation filter species.
     */
    fun updateObservationFilter(species: Species?) {
        observationFilter = species
        if (!selectedLayers.contains(Layer.OBSERVATIONS)) {
            selectedLayers = selectedLayers + Layer.OBSERVATIONS
            Preferences.instance(getApplication()).mapLayers = if (selectedLayers.isEmpty()) EnumSet.noneOf(Layer::class.java) else EnumSet.copyOf(selectedLayers)
            updateLayers()
        }
        updatePresenceAreas()
        updateState()
    }

    /**
     * An identical repeat returns at once. Otherwise every step that depends on the viewport runs,
     * and crossing zoom 17 may add a hint toast.
     */
    fun updateVisibleRegion(visibleRegion: VisibleRegion?, zoom: Float, viewWidthDp: Int) {
        if (this.visibleRegion == visibleRegion && this.zoom == zoom && this.viewWidthDp == viewWidthDp) {
            return
        }

        val previousZoom = this.zoom
        // Zooming from 16.4 to 17.0 counts as zooming in, 17.0 to 16.9 as zooming out, and 15 to
        // 16 as neither.
        val isZoomingIn = previousZoom < 17 && zoom >= 17
        val isZoomingOut = previousZoom >= 17 && zoom < 17
        this.visibleRegion = visibleRegion
        this.zoom = zoom
        this.viewWidthDp = viewWidthDp
        var toast: String? = null
        // canDraw* already uses the new zoom, so each hint appears only when that layer is on and
        // has just become drawable.
        if (isZoomingOut && canDrawNeophyteReportSummaries) {
            toast = getApplication<Application>().getString(R.string.map_neophyte_summaries_visible_hint)
        } else if (isZoomingIn && canDrawNeophyteReportOccurrences) {
            toast = getApplication<Application>().getString(R.string.map_neophyte_occurrences_visible_hint)
        }
        updateGridLines()
        updatePresenceAreas()
        updateOccurrenceSectorAreas()
        updateFlashInventoryPerimeters()
        updateNeophyteReportSummaries()
        updateNeophyteReportOccurrences()
        updateState(toast = toast)
    }

    /**
     * Also saved to Preferences. The grid list, the lines and the presence squares all depend on
     * the cell size, so they are rebuilt together.
     */
    fun updateGrid(grid: Grid) {
        selectedGrid = grid
        Preferences.instance(getApplication()).mapGrid = grid
        updateGrids()
        updateGridLines()
        updatePresenceAreas()
        updateState()
    }

    /**
     * Clears all three filters without changing the layers, then recomputes everything that
     * depended on a filter.
     */
    fun clearFilters() {
        observationFilter = null
        neophyteFilter = null
        missionFilter = MissionFilter()
        updatePresenceAreas()
        updateNeophyteReportSummaries()
        updateNeophyteReportOccurrences()
        updateMissions()
        updateState()
    }

    fun selectObservation(id: ObservationId?) {
        // Clears the mission, sector, known location and neophyte occurrence selections before
        // republishing.
        unselectAll()
        updateState()
    }

    fun selectSurvey(id: SurveyId?) {
        unselectAll()
        updateState()
    }

    /**
     * Clears the other selections first, so only one detail panel is filled in the next snapshot.
     */
    fun selectMission(id: MissionId?) {
        unselectAll()
        updateSelectedMission(id)
        updateState()
    }

    /**
     * Does nothing while no mission is selected. Otherwise the selection captured now is handed to
     * setMissionFavoriteState in viewModelScope.
     */
    fun setMissionFavorite(favorite: Boolean) {
        val selectedMission = selectedMission ?: return
        val domainService = DependencyProvider.domainService(getApplication())
        viewModelScope.launch {
            setMissionFavoriteState(favorite, domainService, selectedMission)
        }
    }

    fun moveToActiveObservation() {
        // Zoom 20 is closer than the zoom 17 used for single points in cameraAction and
        // determineInitialCameraPosition.
        observations.firstOrNull { it.isActive }?.let { setCameraAction(CameraAction.CoordinateWithZoom(it.coordinate, 20)) }
    }

    fun selectOccurrenceSector(id: OccurrenceSectorId?) {
        unselectAll()
        updateSelectedOccurrenceSector(id)
        updateState()
    }

    fun selectKnownLocation(id: ObservationRemoteId?) {
        unselectAll()
        updateSelectedKnownLocation(id)
        updateState()
    }

    fun selectNeophyteReportOccurrence(occurrence: State.NeophyteReportOccurrence?) {
        // Only the internal implementation carries the domain occurrence. Any other value, or
        // null, clears the selection.
        selectNeophyteReportOccurrence((occurrence as? State.InternalNeophyteReportOccurrence)?.occurrence)
    }

    fun selectNeophyteReportOccurrence(occurrence: NeophyteReportOccurrence?) {
        unselectAll()
        updateSelectedNeophyteReportOccurrence(occurrence)
        updateState()
    }

    fun moveToActiveSurvey() {
        surveys.firstOrNull { it.isActive }?.let { setCameraAction(CameraAction.CoordinateWithZoom(it.coordinate, 20)) }
    }

    fun selectNeophyteReportSummary(coordinate: Coordinate?) {
        // Matches on exact coordinate equality. With no match the loading marker is cleared and
        // any running fetch is still cancelled.
        val summary = neophyteReportSummaries.firstOrNull { it.coordinate == coordinate }?.summary
        neophyteReportSummaryLoading = summary?.let { State.InternalNeophyteReportSummaryInfo(it) }
        updateState()

        // The cancel comes before the null check, so tapping elsewhere also stops an outstanding
        // details load.
        fetchNeophyteReportDetailsJob?.cancel()
        if (summary == null) {
            return
        }

        fetchNeophyteReportDetailsJob = viewModelScope.launch(Dispatchers.IO) { loadNeophyteReportDetails(summary) }
    }

    fun startNewTracklog(tracklog: Tracklog) {
        // The changes come back through tracklogListener, which updates the state; the same
        // applies to the other tracklog commands.
        tracklogService.startNewTracklog(tracklog)
    }

    fun continueTracklog() {
        tracklogService.continueTracklog()
    }

    fun stopTracklog() {
        tracklogService.stopTracklog()
    }

    fun pauseTracklog() {
        tracklogService.pauseTracklog()
    }

    fun selectTracklog(id: TracklogId?) {
        // An unknown id does nothing. A known one turns the tracklog layer on for this session,
        // without saving it to Preferences, and frames all of its points.
        val tracklog = tracklogs.firstOrNull { tracklog -> tracklog.id == id } ?: return
        if (!selectedLayers.contains(Layer.TRACKLOG)) {
            selectedLayers = selectedLayers + Layer.TRACKLOG
            updateLayers()
            updateState()
        }
        val bounds = CoordinateBounds.Builder()
        for (location in tracklog.locations) {
            bounds.include(location.toCoordinate())
        }
        // One recorded point gives a zoom-17 move, and no points give no move, because
        // cameraAction returns null.
        setCameraAction(cameraAction(bounds, CameraAction.AreaType.POLYGON))
    }

    fun startChangePosition() {
        // The observation and survey blocks are independent, and both run when both are active.
        // The camera recentres without changing zoom, and the posted state hides the active
        // marker.
        if (activeObservation != null) {
            isChangingPosition = true
            selectedOccurrenceSector = null
            selectedKnownLocation = null
            val location = activeObservation.location
            if (location != null) {
                setCameraAction(CameraAction.CoordinateWithoutZoom(location.toCoordinate()))
            }
            updateState()
        }
        if (activeSurvey != null) {
            isChangingPosition = true
            selectedOccurrenceSector = null
            selectedKnownLocation = null
            val location = activeSurvey.location
            if (location != null) {
                setCameraAction(CameraAction.CoordinateWithoutZoom(location.toCoordinate()))
            }
            updateState()
        }
    }

    /**
     * A null locationInfo only ends the move. Otherwise the new location is written onto the
     * active object and its marker entry is rebuilt.
     */
    fun stopChangePosition(locationInfo: LocationInfo?) {
        isChangingPosition = false
        if (locationInfo != null) {
            if (activeObservation != null) {
                activeObservation.location = locationInfo
                // modified turns true once the object reports itself dirty and stays true after
                // that.
                modified = modified || activeObservation.dirty
                val observation = createObservation(activeObservation)
                if (observation != null) {
                    // An unsaved observation is stored under id 0, so the filter removes its old
                    // entry before the rebuilt one is appended.
                    observations = observations.filter { it.id != (activeObservation.id ?: newObservationId) } + observation
                }
            }
            if (activeSurvey != null) {
                activeSurvey.location = locationInfo
                modified = modified || activeSurvey.dirty
                val survey = createSurvey(activeSurvey)
                if (survey != null) {
                    surveys = surveys.filter { it.id != (activeSurvey.id ?: newSurveyId) } + survey
                }
            }
        }
        updateState()
    }

    private val canMoveToActiveObservation get() = observations.any { it.isActive }
    /**
     * Both flags need the observations layer and at least one loaded observation. The species
     * filter is not checked.
     */
    private val canMoveToLastObservation get() = hasLayer(Layer.OBSERVATIONS) && observations.isNotEmpty()
    private val canMoveToAllObservations get() = hasLayer(Layer.OBSERVATIONS) && observations.isNotEmpty()
    private val canMoveToActiveSurvey get() = surveys.any { it.isActive }
    private val canMoveToLastSurvey get() = hasLayer(Layer.SURVEYS) && surveys.isNotEmpty()
    private val canMoveToAllSurveys get() = hasLayer(Layer.SURVEYS) && surveys.isNotEmpty()
    private val canMoveToAllObservationsAndSurveys get() = canMoveToAllObservations || canMoveToAllSurveys
    /**
     * Reads the filtered visibleMissions, so hidden missions do not count.
     */
    private val canMoveToAllMissions get() = visibleMissions.isNotEmpty()
    private val canMoveToActiveMissionPerimeter get() = activeMission != null && hasLayer(Layer.PERIMETER)

    // the grid is only drawn when its cells are at least 10 dp wide on screen
    private val canDrawGrid: Boolean
        get() {
            // Distance is measured along the near edge, nearLeft to nearRight. With 2000 m across
            // and a 100 m grid there are 20 cells; on a 400 dp view 400/10 = 40, so 20 ≤ 40 and
            // the grid is drawn. A 10 m grid gives 200 cells, so it is hidden.
            if (selectedGrid != Grid.NONE && visibleRegion != null) {
                val distance = FloatArray(1)
                Location.distanceBetween(
                    visibleRegion!!.nearLeft.latitude,
                    visibleRegion!!.nearLeft.longitude,
                    visibleRegion!!.nearRight.latitude,
                    visibleRegion!!.nearRight.longitude,
                    distance
                )
                // The number of cells across the width. viewWidthDp / 10 is integer division, so
                // 405 dp also allows 40 cells.
                val gridSize = distance[0] / selectedGrid.size
                if (gridSize <= viewWidthDp / 10) {
                    return true
                }
            }
            return false
        }

    /**
     * Flash inventory squares show only with their layer on and at zoom 15 or more.
     */
    private val canDrawFlashInventoryPerimeters get() = hasLayer(Layer.FLASH_INVENTORIES) && zoom >= 15
    /**
     * Same test as canDrawGrid, but always with the Grid.GRID_5000 cell size and a 30 dp minimum.
     * With a 300 dp view, at most 10 such cells may span the bottom edge. It also needs occurrence
     * data to be present.
     */
    private val canDrawOccurrenceSquares: Boolean
        get() {
            if (hasLayer(Layer.OCCURRENCES) && occurrencesProvider.hasOccurrencesData && visibleRegion != null) {
                val size = Grid.GRID_5000.size
                val distance = FloatArray(1)
                Location.distanceBetween(
                    visibleRegion!!.nearLeft.latitude,
                    visibleRegion!!.nearLeft.longitude,
                    visibleRegion!!.nearRight.latitude,
                    visibleRegion!!.nearRight.longitude,
                    distance
                )
                val gridSize = distance[0] / size
                if (gridSize <= viewWidthDp / 30) {
                    return true
                }
            }
            return false
        }

    /**
     * The two neophyte views split at zoom 17, summaries below and occurrences from 17 up, so at
     * most one of them can be drawn at any zoom.
     */
    private val canDrawNeophyteReportSummaries get() = hasLayer(Layer.NEOPHYTE_SUMMARIES) && zoom < 17
    private val canDrawNeophyteReportOccurrences get() = hasLayer(Layer.NEOPHYTE_OCCURRENCES) && zoom >= 17
    /**
     * The saved-state value wins, and Preferences supplies the default. The setter writes only
     * saved state; updateGrid also writes Preferences.
     */
    private var selectedGrid: Grid
        get() = savedState.get<Grid?>("grid") ?: Preferences.instance(getApplication()).mapGrid
        set(grid) {
            savedState["grid"] = grid
        }

    private var observationFilter: Species?
        get() = savedState.get<Species?>("observationFilter")
        set(species) {
            savedState["observationFilter"] = species
        }
    /**
     * Read from outside only; changed through updateNeophyteFilter and clearFilters.
     */
    internal var neophyteFilter: Species?
        get() = savedState.get<Species?>("neophyteFilter")
        private set(species) {
            savedState["neophyteFilter"] = species
        }

    fun notifySectorOccurrencesShown() {
        // Runs on IO. The observations layer is switched on only if the reload found at least one
        // observation.
        viewModelScope.launch(Dispatchers.IO) {
            loadObservations(DependencyProvider.domainService(getApplication()))
            if (observations.isNotEmpty() && !selectedLayers.contains(Layer.OBSERVATIONS)) {
                selectedLayers = selectedLayers + Layer.OBSERVATIONS
                updateLayers()
            }
            updateState()
        }
    }

    fun notifyObservationCreated(id: ObservationId?) {
        viewModelScope.launch(Dispatchers.IO) {
            // Marks the session as modified, reloads, makes sure the new observation's layer is
            // on, and then centres on it. The move is posted because this runs off the main
            // thread.
            modified = true
            loadObservations(DependencyProvider.domainService(getApplication()))
            if (!selectedLayers.contains(Layer.OBSERVATIONS)) {
                selectedLayers = selectedLayers + Layer.OBSERVATIONS
                updateLayers()
            }
            updateState()
            // The camera is moved after updateState, so the marker is in the posted list. A null
            // id matches no entry and the camera stays put.
            observations.firstOrNull { it.id == id }?.let { postCameraAction(CameraAction.CoordinateWithoutZoom(it.coordinate)) }
        }
    }

    fun notifyObservationShown(id: ObservationId?) {
        viewModelScope.launch(Dispatchers.IO) {
            modified = true
            loadObservations(DependencyProvider.domainService(getApplication()))
            updateState()
            observations.firstOrNull { it.id == id }?.let { postCameraAction(CameraAction.CoordinateWithoutZoom(it.coordinate)) }
        }
    }

    fun notifyObservationsShown() {
        viewModelScope.launch(Dispatchers.IO) {
            modified = true
            loadObservations(DependencyProvider.domainService(getApplication()))
            updateState()
        }
    }

    fun notifySurveyShown(id: SurveyId?) {
        viewModelScope.launch(Dispatchers.IO) {
            modified = true
            loadSurveys(DependencyProvider.domainService(getApplication()))
            updateState()
            surveys.firstOrNull { it.id == id }?.let { postCameraAction(CameraAction.CoordinateWithoutZoom(it.coordinate)) }
        }
    }

    /**
     * Reloads observations and missions. The detail panel is rebuilt only when the shown mission
     * is the one selected, so its status and favorite text are fresh.
     */
    fun notifyMissionShown(id: MissionId) {
        viewModelScope.launch(Dispatchers.IO) {
            modified = true
            val domainService = DependencyProvider.domainService(getApplication())
            loadObservations(domainService)
            loadMissions(domainService)
            if (id == selectedMission?.id) {
                updateSelectedMission(id)
            }
            updateState()
        }
    }

    fun notifyMissionsShown(ids: Set<MissionId>) {
        viewModelScope.launch(Dispatchers.IO) {
            modified = true
            val domainService = DependencyProvider.domainService(getApplication())
            loadObservations(domainService)
            loadMissions(domainService)
            // A selected mission not in ids keeps its current detail panel.
            selectedMission?.id?.let { if (ids.contains(it)) updateSelectedMission(it) }
            updateState()
        }
    }

    internal fun loadMissions(domainService: DomainService) {
        // Looked up again on every load, so the active mission's edits and known locations are
        // refreshed too.
        activeMission = activeMissionId?.let { domainService.mission(it) }
        activeMission?.let { it ->
            knownLocations = it.observations.map {
                // EXISTING and certain gives PRESENT, EXISTING but uncertain gives UNCERTAIN, and
                // any other presence gives NOT_PRESENT.
                val type = when {
                    it.presence === Presence.EXISTING && it.certain -> State.KnownLocationType.PRESENT
                    it.presence === Presence.EXISTING && !it.certain -> State.KnownLocationType.UNCERTAIN
                    else -> State.KnownLocationType.NOT_PRESENT
                }
                State.KnownLocation(it.id, type, it.coordinates, false)
            }
        }
        // The active mission is left out of the markers, since it is shown through perimeter and
        // overlays. Archived missions are left out as well.
        missions = domainService.missionOverviews()
            .filter { it.id != activeMissionId && it.status !== MissionStatus.ARCHIVED }
            .map { createMission(it) }
        // Reset to the unfiltered list; updateMissions applies the layer and missionFilter rules
        // afterwards.
        visibleMissions = missions
    }

    /**
     * Builds a full snapshot from the current fields and posts it. Because postValue is used,
     * callers on IO coroutines can use it too, and rapid calls may collapse so that only the last
     * snapshot reaches the observer.
     */
    internal fun updateState(error: State.Error? = null, toast: String? = null) {
        if (!initialized) {
            return
        }

        // The swisstopo map is checked before the photo, and NATIVE is used when neither is
        // selected.
        val mapSource = when {
            selectedLayers.contains(Layer.SWISSTOPO_MAP) -> State.MapSource.SWISSTOPO_MAP
            selectedLayers.contains(Layer.SWISSTOPO_PHOTO) -> State.MapSource.SWISSTOPO_PHOTO
            else -> State.MapSource.NATIVE
        }
        // Overlay i is shown only while overlayLayers[i] is available and selected. Overlays past
        // the end of overlayLayers are never shown.
        val shownOverlays = overlays.filterIndexed { i, _ -> i < overlayLayers.size && hasLayer(overlayLayers[i]) }
        val observationFilter = observationFilter
        val showAllObservations = hasLayer(Layer.OBSERVATIONS)
        // The active observation is shown unless its position is being changed. The others need
        // the observations layer and, when a filter is set, the same species. An observation of
        // another species is hidden even with the layer on.
        val shownObservations = observations.filter { observation ->
            (observation.isActive && !isChangingPosition) || (!observation.isActive && showAllObservations && (observationFilter == null || observation.observation.species == observationFilter))
        }
        val showAllSurveys = hasLayer(Layer.SURVEYS)
        val shownSurveys = surveys.filter { (it.isActive && !isChangingPosition) || (!it.isActive && showAllSurveys) }
        // With the layer on but no active mission this is null. With the layer off it is an empty
        // list.
        val activeMissionPerimeter = if (hasLayer(Layer.PERIMETER)) activeMission?.perimeter else listOf()
        val activeMissionSamplingArea = if (hasLayer(Layer.SAMPLING_AREA)) activeMission?.samplingArea else listOf()
        val tracklogs = if (hasLayer(Layer.TRACKLOG)) tracklogs else listOf()
        val activeTracklog = if (hasLayer(Layer.TRACKLOG)) activeTracklog else null
        val activeMissionKnownLocations = if (hasLayer(Layer.KNOWN_PLACES)) {
            // Copies only the entry whose id matches the selection with selected = true. The
            // stored list is left unchanged.
            knownLocations.map { if (it.id == selectedKnownLocation?.id) it.copy(selected = true) else it }
        } else {
            listOf()
        }
        // The title is the active mission's area and the subtitle its name. gridHidden is set when
        // a grid is chosen and the region is known but cells are too small. canChangeLocation
        // needs an active observation or survey and no move in progress. canAddObservation holds
        // only when neither is active.
        _state.postValue(
            State.Ready(
                activeMission?.area,
                activeMission?.name,
                mapSource,
                layers,
                shownOverlays,
                grids,
                gridLines,
                selectedGrid != Grid.NONE && !canDrawGrid && visibleRegion != null,
                presenceAreas,
                occurrenceSectorAreas,
                selectedOccurrenceSector,
                neophyteReportSummaries,
                neophyteReportSummaryLoading?.coordinate,
                neophyteReportOccurrences,
                neophyteReportDetails,
                selectedNeophyteReportOccurrence,
                shownObservations,
                shownSurveys,
                visibleMissions,
                selectedMission,
                activeMissionPerimeter,
                activeMissionSamplingArea,
                activeMissionKnownLocations,
                selectedKnownLocation,
                flashInventoryPerimeters,
                observationFilter?.name,
                neophyteFilter?.name,
                !missionFilter.isEmpty,
                if (isTracking) State.Tracking.STARTED else State.Tracking.STOPPED,
                tracklogs,
                activeTracklog,
                toast,
                error,
                isChangingPosition,
                activeMission != null,
                !isChangingPosition && (activeObservation != null || activeSurvey != null),
                canMoveToActiveObservation,
                canMoveToLastObservation,
                canMoveToAllObservations,
                canMoveToActiveSurvey,
                canMoveToLastSurvey,
                canMoveToAllSurveys,
                canMoveToAllObservationsAndSurveys,
                canMoveToAllMissions,
                activeObservation == null && activeSurvey == null
            )
        )
    }

    /**
     * Takes the text, in DependencyProvider.language, of the active mission observation with this
     * id. With no active mission or no text, nothing is selected.
     */
    private fun updateSelectedKnownLocation(informationSheetLeafId: ObservationRemoteId?) {
        selectedKnownLocation = null
        if (informationSheetLeafId != null) {
            val observation = activeMission?.observations?.first { it.id == informationSheetLeafId }
            val text = observation?.text?.item(DependencyProvider.language)
            if (text != null) {
                selectedKnownLocation = State.KnownLocationInfo(informationSheetLeafId, text)
            }
        }
    }

    internal fun updateSelectedMission(id: MissionId?) {
        selectedMission = null
        // Marks the chosen id and unmarks any earlier pick, so at most one marker is flagged. A
        // null id therefore just unmarks all of them.
        visibleMissions = visibleMissions.map { if (it.id == id) it.copy(selected = true) else if (it.selected) it.copy(selected = false) else it }
        if (id != null) {
            // An id not found in missions leaves no detail panel, though the marker flags have
            // already been updated.
            val mission = missions.firstOrNull { it.id == id } ?: return
            val domainService = DependencyProvider.domainService(getApplication())
            // The status line uses the same progress-or-status choice as the marker colour, turned
            // into text by Strings.
            selectedMission = State.MissionInfo(
                id,
                mission.mission.typeName,
                mission.mission.name,
                mission.mission.species?.name,
                mission.mission.extra,
                when (mission.statusOrProgress) {
                    is State.StatusOrProgress.Progress -> Strings.missionProgress(getApplication(), mission.statusOrProgress.value)
                    is State.StatusOrProgress.Status -> Strings.missionStatus(getApplication(), mission.statusOrProgress.value)
                },
                domainService.isMissionFavorite(id)
            )
        }
    }

    /**
     * Priority order: active observation, active survey, active mission perimeter, all shown
     * observations and surveys, all visible missions, and finally Switzerland.
     */
    fun center() {
        when {
            canMoveToActiveObservation -> moveToActiveObservation()
            canMoveToActiveSurvey -> moveToActiveSurvey()
            canMoveToActiveMissionPerimeter -> moveToActiveMissionPerimeter()
            canMoveToAllObservationsAndSurveys -> moveToAllObservationsAndSurveys()
            canMoveToAllMissions -> moveToAllMissions()
            else -> moveToSwitzerlandArea()
        }
    }

    fun moveToLastObservation() {
        // The most recent by observation time in milliseconds. An empty list gives no move.
        observations.maxByOrNull { it.observation.time.time }?.let { setCameraAction(CameraAction.CoordinateWithZoom(it.coordinate, 20)) }
    }

    /**
     * Frames every loaded observation, whatever the layer or species filter.
     */
    fun moveToAllObservations() {
        if (observations.isEmpty()) {
            return
        }
        val bounds = CoordinateBounds.Builder()
        for (observation in observations) {
            bounds.include(observation.coordinate)
        }
        setCameraAction(cameraAction(bounds, CameraAction.AreaType.MARKERS))
    }

    fun moveToLastSurvey() {
        surveys.maxByOrNull { it.survey.start.time }?.let { setCameraAction(CameraAction.CoordinateWithZoom(it.coordinate, 20)) }
    }

    fun moveToAllSurveys() {
        if (surveys.isEmpty()) {
            return
        }
        val bounds = CoordinateBounds.Builder()
        for (survey in surveys) {
            bounds.include(survey.coordinate)
        }
        setCameraAction(cameraAction(bounds, CameraAction.AreaType.MARKERS))
    }

    /**
     * Unlike moveToAllObservations, this respects the observations layer and species filter, and
     * includes surveys only with their layer on. If nothing qualifies there is no move.
     */
    fun moveToAllObservationsAndSurveys() {
        val bounds = CoordinateBounds.Builder()
        if (hasLayer(Layer.OBSERVATIONS)) {
            val observationFilter = observationFilter
            for (observation in observations) {
                if (observationFilter == null || observation.observation.species == observationFilter) {
                    bounds.include(observation.coordinate)
                }
            }
        }
        if (hasLayer(Layer.SURVEYS)) {
            for (survey in surveys) {
                bounds.include(survey.coordinate)
            }
        }
        setCameraAction(cameraAction(bounds, CameraAction.AreaType.MARKERS))
    }

    /**
     * Uses the filtered visibleMissions; a single mission is zoomed to at 17.
     */
    fun moveToAllMissions() {
        val bounds = CoordinateBounds.Builder()
        for (mission in visibleMissions) {
            bounds.include(mission.coordinate)
        }
        setCameraAction(cameraAction(bounds, CameraAction.AreaType.MARKERS))
    }

    /**
     * Clears the four detail selections. The neophyte summary loading marker and details are not
     * touched.
     */
    private fun unselectAll() {
        selectedMission = null
        selectedOccurrenceSector = null
        selectedKnownLocation = null
        selectedNeophyteReportOccurrence = null
    }

    /**
     * Only overlays whose file already exists are kept. Without an active mission the list stays
     * as it was.
     */
    internal fun initializeOverlays() {
        activeMission?.overlays?.let { it ->
            val manager = DependencyProvider.missionOverlayManager(getApplication())
            overlays = it.mapNotNull {
                val file = manager.file(it)
                if (file.exists()) {
                    State.Overlay(file, it.area)
                } else {
                    null
                }
            }
        }
    }

    /**
     * Starts from the saved layers and computes what may be offered. The result depends on
     * activeMission and missions, so both must already be loaded.
     */
    internal fun initializeLayers() {
        val selectedLayers = Preferences.instance(getApplication()).mapLayers
        val availableLayers = hashSetOf(
            Layer.OBSERVATIONS,
            Layer.SURVEYS,
            Layer.TRACKLOG,
            Layer.SWISSTOPO_MAP,
            Layer.SWISSTOPO_PHOTO
        )
        activeMission?.let { mission ->
            val activeMissionLayers = setOf(
                Layer.PERIMETER,
                Layer.SAMPLING_AREA,
                Layer.KNOWN_PLACES
            )
            availableLayers.addAll(activeMissionLayers)
            // Perimeter, sampling area and known places are switched on each time a mission is
            // active, even if they were saved off.
            selectedLayers.addAll(activeMissionLayers)
            // A mission with 7 overlays gets 5 overlay layers, and one with 2 overlays gets
            // OVERLAY1 and OVERLAY2.
            val overlaysCount = mission.overlays.size.coerceAtMost(overlayLayers.size)
            for (i in 0 until overlaysCount) {
                availableLayers.add(overlayLayers[i])
            }
        }
        if (missions.isNotEmpty()) {
            availableLayers.add(Layer.MISSIONS)
        }
        if (missions.any { it.flashInventory }) {
            availableLayers.add(Layer.FLASH_INVENTORIES)
        }
        // The occurrences layer is offered only when statistical occurrence data is present.
        if (occurrencesProvider.hasStatisticalData) {
            availableLayers.add(Layer.OCCURRENCES)
        }
        if (Flavor.isInvasivApp) {
            availableLayers.addAll(setOf(Layer.NEOPHYTE_SUMMARIES, Layer.NEOPHYTE_OCCURRENCES))
        }
        this.availableLayers = availableLayers
        this.selectedLayers = selectedLayers
    }

    /**
     * The in-memory active observation goes first, unsaved edits included, and its stored copy
     * with the same id is skipped. Entries without a location are dropped.
     */
    internal fun loadObservations(domainService: DomainService) {
        val domainObservations = domainService.observations(false)
        val observations = ArrayList<State.InternalObservation>(domainObservations.size)
        activeObservation?.let { createObservation(it) }
            ?.let { observations.add(it) }
        observations.addAll(domainObservations
            .filter { it.id != activeObservation?.id }
            .map { createObservation(it) }
            .filter { it != null }
            .map { it!! }
        )
        this.observations = observations
    }

    internal fun loadSurveys(domainService: DomainService) {
        val domainSurveys = domainService.surveys()
        val activeSurvey = this.activeSurvey
        val activeSurveyId = activeSurvey?.id
        // A stored survey with the active survey's id is replaced by the in-memory active object,
        // so unsaved location changes show. Surveys without a location are dropped.
        surveys = domainSurveys
            .map {
                if (it.id == activeSurveyId && activeSurvey != null) {
                    createSurvey(activeSurvey)
                } else {
                    createSurvey(it)
                }
            }.filter { it != null }
            .map { it!! }
    }

    /**
     * Returns null without a location, so such observations never get a marker or count towards
     * camera bounds.
     */
    private fun createObservation(observation: Observation): State.InternalObservation? {
        val location = observation.location ?: return null
        val observationId = observation.id
        // canViewObservation is true for every entry but the active one. isTargetSpecies is set
        // when the species equals the active mission's species.
        return State.InternalObservation(
            observationId ?: newObservationId,
            observation.primarySpeciesName,
            observation.primarySpeciesAltName ?: "",
            observation == activeObservation,
            observation.species == activeMission?.species,
            observation != activeObservation,
            location.toCoordinate(),
            observation
        )
    }

    /**
     * The description is the start date in medium format. The name comes from DisplayLogic, using
     * type and name.
     */
    private fun createSurvey(survey: Survey): State.InternalSurvey? {
        val location = survey.location ?: return null
        val surveyId = survey.id
        return State.InternalSurvey(
            surveyId ?: newSurveyId,
            DisplayLogic.surveyName(getApplication(), survey.type, survey.name),
            surveyDateFormat.format(survey.start),
            survey == activeSurvey,
            location.toCoordinate(),
            survey
        )
    }

    /**
     * The marker shows progress when the colour source is PROGRESS, or when it is DEFAULT and the
     * mission is a flash inventory; otherwise it shows localStatus. A DEFAULT regular mission
     * therefore shows its status.
     */
    private fun createMission(overview: MissionOverview): State.Mission =
        State.Mission(
            overview.id,
            overview.location,
            overview.type === MissionType.FLASH_INVENTORY,
            if (overview.markerColorSource === MissionMarkerColorSource.PROGRESS || (overview.markerColorSource === MissionMarkerColorSource.DEFAULT && overview.type === MissionType.FLASH_INVENTORY)) {
                State.StatusOrProgress.Progress(overview.progress)
            } else {
                State.StatusOrProgress.Status(overview.localStatus)
            },
            false,
            overview
        )

    /**
     * Picks the first match: active observation or survey location at zoom 17, active mission
     * perimeter, shown observations and surveys, visible missions, and otherwise Switzerland.
     */
    internal fun determineInitialCameraPosition(): CameraAction? {
        activeObservation?.location?.let { return CameraAction.CoordinateWithZoom(it.toCoordinate(), 17) }
        activeSurvey?.location?.let { return CameraAction.CoordinateWithZoom(it.toCoordinate(), 17) }
        if (activeMission != null) {
            val builder = CoordinateBounds.Builder()
            // Each perimeter geometry adds its bounding box. An empty perimeter yields null and
            // the next branch is tried.
            activeMission?.perimeter?.forEach { builder.include(it.bounds) }
            val cameraAction = cameraAction(builder, CameraAction.AreaType.POLYGON)
            if (cameraAction != null) {
                return cameraAction
            }
        }
        if (canMoveToAllObservations || canMoveToAllSurveys) {
            val builder = CoordinateBounds.Builder()
            if (hasLayer(Layer.OBSERVATIONS)) {
                observations.forEach { builder.include(it.coordinate) }
            }
            if (hasLayer(Layer.SURVEYS)) {
                surveys.forEach { builder.include(it.coordinate) }
            }
            val cameraAction = cameraAction(builder, CameraAction.AreaType.MARKERS)
            if (cameraAction != null) {
                return cameraAction
            }
        }
        if (canMoveToAllMissions) {
            val bounds = CoordinateBounds.Builder()
            visibleMissions.forEach { bounds.include(it.coordinate) }
            val cameraAction = cameraAction(bounds, CameraAction.AreaType.MARKERS)
            if (cameraAction != null) {
                return cameraAction
            }
        }
        return CameraAction.Area(switzerlandBounds, CameraAction.AreaType.NONE)
    }

    /**
     * Builds the menu entries in a fixed display order, leaving out unavailable layers. The
     * overlay names are looked up from the active mission's overlays.
     */
    internal fun updateLayers() {
        layers = listOf(
            Layer.OBSERVATIONS,
            Layer.SURVEYS,
            Layer.OCCURRENCES,
            Layer.FLASH_INVENTORIES,
            Layer.MISSIONS,
            Layer.PERIMETER,
            Layer.SAMPLING_AREA,
            Layer.KNOWN_PLACES,
            Layer.NEOPHYTE_SUMMARIES,
            Layer.NEOPHYTE_OCCURRENCES,
            Layer.OVERLAY1,
            Layer.OVERLAY2,
            Layer.OVERLAY3,
            Layer.OVERLAY4,
            Layer.OVERLAY5,
            Layer.TRACKLOG,
            Layer.SWISSTOPO_MAP,
            Layer.SWISSTOPO_PHOTO
        ).mapNotNull {
            if (availableLayers.contains(it)) {
                State.Layer(
                    Strings.layer(getApplication(), it, activeMission?.overlays),
                    it,
                    selectedLayers.contains(it)
                )
            } else {
                null
            }
        }
    }

    /**
     * All grid choices, including NONE, with the current one flagged by identity.
     */
    internal fun updateGrids() {
        grids = listOf(
            Grid.NONE,
            Grid.GRID_5,
            Grid.GRID_10,
            Grid.GRID_25,
            Grid.GRID_50,
            Grid.GRID_100,
            Grid.GRID_1000,
            Grid.GRID_5000,
            Grid.GRID_10000
        ).map { State.Grid(Strings.grid(getApplication(), it), it, selectedGrid === it) }
    }

    /**
     * Keeps flash inventories only with their layer and other missions only with theirs, then
     * applies missionFilter. The selection flag is carried over.
     */
    internal fun updateMissions() {
        val result = ArrayList<State.Mission>(missions.size)
        val hasMissionsLayer = hasLayer(Layer.MISSIONS)
        val hasFlashInventoryLayer = hasLayer(Layer.FLASH_INVENTORIES)
        val domainService = DependencyProvider.domainService(getApplication())
        for (mission in missions) {
            if ((mission.flashInventory && hasFlashInventoryLayer) || (!mission.flashInventory && hasMissionsLayer)) {
                // The lambda lets the filter ask the domain service whether a mission is a
                // favorite.
                if (missionFilter.match(mission.mission) { domainService.isMissionFavorite(it) }) {
                    if (mission.id == selectedMission?.id) {
                        result.add(mission.copy(selected = true))
                    } else {
                        result.add(mission)
                    }
                }
            }
        }
        visibleMissions = result
    }

    private fun updateGridLines() {
        // Cleared first, so any failed check below leaves no lines rather than old ones.
        gridLines = listOf()
        val visibleRegion = visibleRegion
        if (canDrawGrid && visibleRegion != null) {
            // The corners are projected to LV95 because the grid is square there, not in latitude
            // and longitude.
            val gridSize = selectedGrid.size
            val visibleRect = visibleRegion.latLngBounds
            val projNorthWest = LV95.fromWGS84(visibleRect.northeast.latitude, visibleRect.southwest.longitude)
            val projNorthEast = LV95.fromWGS84(visibleRect.northeast.latitude, visibleRect.northeast.longitude)
            val projSouthWest = LV95.fromWGS84(visibleRect.southwest.latitude, visibleRect.southwest.longitude)
            val projSouthEast = LV95.fromWGS84(visibleRect.southwest.latitude, visibleRect.northeast.longitude)
            // snap the projected visible area outwards to whole grid cells
            val minX = gridSize * (min(projSouthWest.x, projSouthEast.x) / gridSize).toInt()
            // For positive values toInt floors. With size 100, a lowest value of 1234.5 gives
            // 1200, and a highest value of 1987.6 gives (1987.6 + 99) / 100 = 20.87, floored to
            // 20, so 2000.
            val maxX = gridSize * ((max(projNorthWest.x, projNorthEast.x) + (gridSize - 1)) / gridSize).toInt()
            val minY = gridSize * (min(projSouthWest.y, projNorthWest.y) / gridSize).toInt()
            val maxY = gridSize * ((max(projSouthEast.y, projNorthEast.y) + (gridSize - 1)) / gridSize).toInt()
            val lines = ArrayList<State.GridLine>()
            // Both loops include both ends. From 1200 to 2000 in steps of 100, that is 9 lines per
            // direction.
            var y = minY
            while (y <= maxY) {
                val start = LV95.toWGS84(minX.toDouble(), y.toDouble())
                val end = LV95.toWGS84(maxX.toDouble(), y.toDouble())
                lines.add(State.GridLine(Coordinate(start.latitude, start.longitude), Coordinate(end.latitude, end.longitude)))
                y += gridSize
            }
            var x = minX
            while (x <= maxX) {
                val start = LV95.toWGS84(x.toDouble(), minY.toDouble())
                val end = LV95.toWGS84(x.toDouble(), maxY.toDouble())
                lines.add(State.GridLine(Coordinate(start.latitude, start.longitude), Coordinate(end.latitude, end.longitude)))
                x += gridSize
            }
            gridLines = lines
        }
    }

    /**
     * Fills each grid cell that holds an existing occurrence of the target species. Each cell
     * becomes a square polygon.
     */
    private fun updatePresenceAreas() {
        presenceAreas = listOf()
        // The active mission's species takes precedence over the observation filter. With neither
        // there is nothing to mark.
        val species = activeMission?.species ?: observationFilter ?: return
        if (selectedGrid === Grid.NONE || !canDrawGrid) {
            return
        }
        var areas: MutableList<State.PresenceArea> = ArrayList()
        val size = selectedGrid.size
        // Widened by one cell size, so observations just off-screen still fill the squares that
        // reach into view.
        val bounds = extendedVisibleRegionBounds(selectedGrid.size.toDouble())
        if (bounds != null) {
            val presenceSquares: MutableSet<Long> = HashSet()
            for (observation in observations) {
                // Only observations of that species with presence EXISTING mark a cell.
                if (observation.observation.species != species || observation.observation.presence !== Presence.EXISTING) {
                    continue
                }
                val latLng = observation.coordinate.toLatLng()
                if (!bounds.contains(latLng)) {
                    continue
                }
                val xyObservation = LV95.fromWGS84(latLng.latitude, latLng.longitude)
                // With size 100, a point projected to (1234.5, 567.8) falls in the cell at (1200,
                // 500), whose square runs to (1300, 600).
                val x = size * (xyObservation.x / size).toInt()
                val y = size * (xyObservation.y / size).toInt()
                // one id per grid cell: its LV95 origin packed together with the cell size
                val id = (x.toLong() shl 24) or y.toLong()
                val diagonalId = (id shl 16) or size.toLong()
                // Several observations in one cell yield a single square.
                if (presenceSquares.contains(diagonalId)) {
                    continue
                }
                // The corners go bottom-left, top-left, top-right, bottom-right, the same order
                // the sector and flash inventory polygons use.
                val bottomLeft = LV95.toWGS84(x.toDouble(), y.toDouble())
                val topLeft = LV95.toWGS84(x.toDouble(), (y + size).toDouble())
                val topRight = LV95.toWGS84((x + size).toDouble(), (y + size).toDouble())
                val bottomRight = LV95.toWGS84((x + size).toDouble(), y.toDouble())
                areas.add(State.PresenceArea(diagonalId, listOf(bottomLeft, topLeft, topRight, bottomRight)))
                presenceSquares.add(diagonalId)
            }
        }
        presenceAreas = areas
    }

    /**
     * Covers the viewport with sectors of the Grid.GRID_5000 size and keeps only those the
     * occurrences provider knows.
     */
    private fun updateOccurrenceSectorAreas() {
        occurrenceSectorAreas = listOf()
        if (canDrawOccurrenceSquares && visibleRegion != null) {
            val visibleRect = visibleRegion!!.latLngBounds
            if (visibleRect != null) {
                val gridSize = Grid.GRID_5000.size
                val projNorthWest = LV95.fromWGS84(visibleRect.northeast.latitude, visibleRect.southwest.longitude)
                val projNorthEast = LV95.fromWGS84(visibleRect.northeast.latitude, visibleRect.northeast.longitude)
                val projSouthWest = LV95.fromWGS84(visibleRect.southwest.latitude, visibleRect.southwest.longitude)
                val projSouthEast = LV95.fromWGS84(visibleRect.southwest.latitude, visibleRect.northeast.longitude)
                val minX = min(projSouthWest.x, projSouthEast.x)
                val maxX = max(projNorthWest.x, projNorthEast.x)
                val minY = min(projSouthWest.y, projNorthWest.y)
                val maxY = max(projSouthEast.y, projNorthEast.y)
                val areas = mutableListOf<State.OccurrenceSector>()
                // Snapped outwards like the grid lines, but the loops below stop before the upper
                // bound. With a cell size of 5000, a range of 1234 to 7890 gives 0 to 10000, so
                // the cells start at 0 and 5000.
                val minOccurrenceX = gridSize * (minX / gridSize).toInt()
                val maxOccurrenceX = gridSize * ((maxX + (gridSize - 1)) / gridSize).toInt()
                val minOccurrenceY = gridSize * (minY / gridSize).toInt()
                val maxOccurrenceY = gridSize * ((maxY + (gridSize - 1)) / gridSize).toInt()
                var x = minOccurrenceX
                while (x < maxOccurrenceX) {
                    var y = minOccurrenceY
                    while (y < maxOccurrenceY) {
                        // Cells for which fromXY returns null, or that have no sector data, are
                        // skipped.
                        val occurrenceId = OccurrenceSectorId.fromXY(x, y)
                        if (occurrenceId != null) {
                            val occurrence = occurrencesProvider.sector(occurrenceId)
                            if (occurrence != null) {
                                // The progress value is cut to an Int by toInt.
                                val progress = occurrence.progressLast10Years.toInt()
                                val bottomLeft = LV95.toWGS84(x.toDouble(), y.toDouble())
                                val topLeft = LV95.toWGS84(x.toDouble(), (y + gridSize).toDouble())
                                val topRight = LV95.toWGS84((x + gridSize).toDouble(), (y + gridSize).toDouble())
                                val bottomRight = LV95.toWGS84((x + gridSize).toDouble(), y.toDouble())
                                areas.add(
                                    State.OccurrenceSector(
                                        occurrenceId, progress,
                                        listOf(bottomLeft, topLeft, topRight, bottomRight)
                                    )
                                )
                            }
                        }
                        y += gridSize
                    }
                    x += gridSize
                }
                occurrenceSectorAreas = areas
            }
        }
    }

    /**
     * Only filled while the occurrence squares can be drawn; the square is rebuilt from the
     * sector's own x and y.
     */
    private fun updateSelectedOccurrenceSector(id: OccurrenceSectorId?) {
        selectedOccurrenceSector = null
        if (id != null && canDrawOccurrenceSquares) {
            val occurrence = occurrencesProvider.sector(id)
            if (occurrence != null) {
                val occurrenceSize = Grid.GRID_5000.size
                val x = id.x
                val y = id.y
                val bottomLeft = LV95.toWGS84(x.toDouble(), y.toDouble())
                val topLeft = LV95.toWGS84(x.toDouble(), (y + occurrenceSize).toDouble())
                val topRight = LV95.toWGS84((x + occurrenceSize).toDouble(), (y + occurrenceSize).toDouble())
                val bottomRight = LV95.toWGS84((x + occurrenceSize).toDouble(), y.toDouble())
                selectedOccurrenceSector = State.OccurrenceSectorInfo(
                    id,
                    occurrence.name,
                    occurrence.occurrencesLast10Years.toInt(),
                    occurrence.progressLast10Years.toInt(),
                    listOf(bottomLeft, topLeft, topRight, bottomRight)
                )
            }
        }
    }

    /**
     * Lists a square for each flash inventory whose centre is within the viewport widened by 100
     * m.
     */
    private fun updateFlashInventoryPerimeters() {
        val result = ArrayList<State.FlashInventoryPerimeter>()
        if (canDrawFlashInventoryPerimeters) {
            // Without a visible region this returns before assigning, so the previous list is
            // kept.
            val bounds = extendedVisibleRegionBounds(100.0) ?: return
            for (mission in missions) {
                if (mission.flashInventory && bounds.contains(mission.mission.location.toLatLng())) {
                    result.add(State.FlashInventoryPerimeter(mission.id, flashInventoryPerimeter(mission.mission.location)))
                }
            }
        }
        flashInventoryPerimeters = result
    }

    /**
     * Queries summaries for the viewport at a resolution suited to the view width. When summaries
     * cannot be drawn, the list is cleared, and republished only if it was not empty.
     */
    private fun updateNeophyteReportSummaries() {
        if (canDrawNeophyteReportSummaries) {
            val visibleRegion = visibleRegion
            if (visibleRegion != null) {
                val visibleBounds = visibleRegion.latLngBounds
                if (visibleBounds != null) {
                    val visibleArea = visibleBounds.toCoordinateBounds()
                    if (visibleArea != null) {
                        val mapSizeInfo = MapSizeInfo(viewWidthDp.toFloat(), visibleArea)
                        // With 320 dp and 2000 m across, 320/32 = 10 and 2000/10 = 200 m minimum
                        // resolution.
                        val maxMarkerWidthDp = (mapSizeInfo.widthDp / 32).toFloat()
                        val minResolutionInMeters = (mapSizeInfo.widthMeters / maxMarkerWidthDp).roundToInt()
                        // Cancels any running summary or occurrence query, since both share this
                        // job.
                        updateNeophyteReportDataJob?.cancel()
                        updateNeophyteReportDataJob = viewModelScope.launch(Dispatchers.IO) {
                            try {
                                // An empty species set is passed when no neophyte filter is set.
                                neophyteReportSummaries = neophyteReportSummariesManager.summaries(
                                    visibleArea, minResolutionInMeters,
                                    neophyteFilter?.let { setOf(it) } ?: setOf()
                                ).map { State.InternalNeophyteReportSummaryInfo(it) }
                                updateState()
                            } catch (e: CancellationException) {
                                // superseded by a newer request
                            } catch (exc: Exception) {
                                Log.e(TAG, "Cannot load neophyte report summaries", exc)
                            }
                            // Cleared on every exit from the coroutine, including after a
                            // cancellation or a logged failure, unless a newer load replaced it.
                            if (updateNeophyteReportDataJob === coroutineContext[Job]) {
                                updateNeophyteReportDataJob = null
                            }
                        }
                        // The state is posted from inside the coroutine, so nothing more is done
                        // here.
                        return
                    }
                }
            }
        } else if (neophyteReportSummaries.isNotEmpty()) {
            // Cleared only when not already empty, so repeated calls at the wrong zoom do not post
            // new snapshots.
            neophyteReportSummaries = listOf<State.InternalNeophyteReportSummaryInfo>()
            updateState()
        }
    }

    /**
     * Same flow as the summaries, without a resolution. Leaving the zoom range also drops the
     * selected occurrence.
     */
    private fun updateNeophyteReportOccurrences() {
        if (canDrawNeophyteReportOccurrences) {
            val visibleRegion = visibleRegion
            if (visibleRegion != null) {
                val visibleBounds = visibleRegion.latLngBounds
                if (visibleBounds != null) {
                    val visibleArea = visibleBounds.toCoordinateBounds()
                    if (visibleArea != null) {
                        updateNeophyteReportDataJob?.cancel()
                        updateNeophyteReportDataJob = viewModelScope.launch(Dispatchers.IO) {
                            try {
                                // Keeps a selection across reloads by matching the previously
                                // selected location.
                                neophyteReportOccurrences = neophyteReportOccurrencesManager.occurrences(
                                    visibleArea,
                                    neophyteFilter?.let { setOf(it) } ?: setOf()
                                ).map { State.InternalNeophyteReportOccurrence(it, it.location == selectedNeophyteReportOccurrence?.occurrence?.location) }
                                // Recomputes the neighbours against the freshly loaded list; the
                                // selection is dropped if the loaded occurrences no longer hold
                                // it.
                                updateSelectedNeophyteReportOccurrence(selectedNeophyteReportOccurrence?.occurrence)
                                updateState()
                            } catch (e: CancellationException) {
                                // superseded by a newer request
                            } catch (exc: Exception) {
                                Log.e(TAG, "Cannot load neophyte report occurrences", exc)
                            }
                            if (updateNeophyteReportDataJob === coroutineContext[Job]) {
                                updateNeophyteReportDataJob = null
                            }
                        }
                        return
                    }
                }
            }
        } else if (neophyteReportOccurrences.isNotEmpty()) {
            neophyteReportOccurrences = listOf<State.InternalNeophyteReportOccurrence>()
            selectedNeophyteReportOccurrence = null
            updateState()
        }
    }

    /**
     * Builds the detail panel and its four neighbours, then flags the matching entry in
     * neophyteReportOccurrences. A null occurrence only clears the flags.
     */
    private fun updateSelectedNeophyteReportOccurrence(occurrence: NeophyteReportOccurrence?) {
        selectedNeophyteReportOccurrence = null
        val occurrences = neophyteReportOccurrences.map { it.occurrence }
        if (occurrence != null) {
            // The neighbours come from closestOccurrence, one direction at a time. A direction
            // with no neighbour is left out of the map and reads as null below.
            val neighbours = NeophyteReportOccurrence.Direction.entries.mapNotNull { direction ->
                NeophyteReportOccurrence.closestOccurrence(occurrences, occurrence, direction)?.let { direction to it }
            }.toMap()
            selectedNeophyteReportOccurrence = State.NeophyteReportOccurrenceInfo(
                occurrence,
                neighbours[NeophyteReportOccurrence.Direction.LEFT],
                neighbours[NeophyteReportOccurrence.Direction.RIGHT],
                neighbours[NeophyteReportOccurrence.Direction.UP],
                neighbours[NeophyteReportOccurrence.Direction.DOWN]
            )
        }
        // At most one entry ends up selected: it matches on location, and any other flagged entry
        // is unflagged.
        neophyteReportOccurrences = neophyteReportOccurrences.map {
            when {
                it.coordinate == occurrence?.location -> it.copy(selected = true)
                it.selected -> it.copy(selected = false)
                else -> it
            }
        }
    }

    /**
     * Grows the visible bounds outwards by extensionMeters, or returns null with no region.
     */
    private fun extendedVisibleRegionBounds(extensionMeters: Double): LatLngBounds? {
        val visibleRegion = visibleRegion ?: return null
        // Zero skips the corner arithmetic and returns the bounds as they are.
        if (extensionMeters == 0.0) {
            return visibleRegion.latLngBounds
        }
        val visibleBounds = visibleRegion.latLngBounds
        // LatLngBounds keeps only southwest and northeast, so the other two corners are rebuilt
        // from them.
        val southWest = visibleBounds.southwest
        val northEast = visibleBounds.northeast
        val southEast = LatLng(southWest.latitude, northEast.longitude)
        val northWest = LatLng(northEast.latitude, southWest.longitude)
        val boundsBuilder = LatLngBounds.Builder()
        // move each corner diagonally outwards by the extension
        val diagonalExtensionMeters = extensionMeters * 1.41421356237
        // West corners take a negative first offset and south corners a negative second one, so
        // every corner moves away from the centre.
        boundsBuilder.include(northWest.addDistance(-diagonalExtensionMeters, diagonalExtensionMeters))
        boundsBuilder.include(northEast.addDistance(diagonalExtensionMeters, diagonalExtensionMeters))
        boundsBuilder.include(southWest.addDistance(-diagonalExtensionMeters, -diagonalExtensionMeters))
        boundsBuilder.include(southEast.addDistance(diagonalExtensionMeters, -diagonalExtensionMeters))
        return boundsBuilder.build()
    }

    /**
     * Turns collected bounds into a move. Nothing collected gives null, which the set and post
     * helpers ignore.
     */
    private fun cameraAction(bounds: CoordinateBounds.Builder, areaType: CameraAction.AreaType): CameraAction? {
        if (!bounds.isEmpty()) {
            val coordinateBounds = bounds.build()
            // All points equal: there is no area to fit, so it zooms to 17 on that point.
            return if (coordinateBounds.isPoint) {
                CameraAction.CoordinateWithZoom(coordinateBounds.southWest, 17)
            } else {
                CameraAction.Area(coordinateBounds, areaType)
            }
        }
        return null
    }

    // 100 m x 100 m square around the flash inventory location
    private fun flashInventoryPerimeter(coordinate: Coordinate): List<Coordinate> {
        // The square reaches 50 units out in LV95 from the projected centre in each direction. The
        // extra 100 m in updateFlashInventoryPerimeters covers that overhang.
        val center = LV95.fromWGS84(coordinate.latitude, coordinate.longitude)
        val bottomLeft = LV95.toWGS84(center.x - 50, center.y - 50)
        val topLeft = LV95.toWGS84(center.x - 50, center.y + 50)
        val bottomRight = LV95.toWGS84(center.x + 50, center.y - 50)
        val topRight = LV95.toWGS84(center.x + 50, center.y + 50)
        return listOf(
            Coordinate(bottomLeft.latitude, bottomLeft.longitude),
            Coordinate(topLeft.latitude, topLeft.longitude),
            Coordinate(topRight.latitude, topRight.longitude),
            Coordinate(bottomRight.latitude, bottomRight.longitude)
        )
    }

    /**
     * The same framing as the perimeter branch of determineInitialCameraPosition, applied at once.
     * An empty perimeter gives no move.
     */
    private fun moveToActiveMissionPerimeter() {
        if (activeMission != null) {
            val bounds = CoordinateBounds.Builder()
            activeMission?.perimeter?.forEach { bounds.include(it.bounds) }
            setCameraAction(cameraAction(bounds, CameraAction.AreaType.POLYGON))
        }
    }

    private fun moveToSwitzerlandArea() {
        setCameraAction(CameraAction.Area(switzerlandBounds, CameraAction.AreaType.NONE))
    }

    /**
     * Both sets must hold the layer. A saved selection the current context does not offer
     * therefore has no effect.
     */
    private fun hasLayer(layer: Layer) = availableLayers.contains(layer) && selectedLayers.contains(layer)
    /**
     * Uses setValue, which LiveData allows only on the main thread. Background code uses
     * postCameraAction.
     */
    private fun setCameraAction(action: CameraAction?) {
        if (action != null) {
            _cameraAction.value = action
        }
    }

    /**
     * The postValue variant, used from the IO coroutines in the notify methods.
     */
    internal fun postCameraAction(action: CameraAction?) {
        if (action != null) {
            _cameraAction.postValue(action)
        }
    }

    /**
     * mkdir creates only the last folder, under the app cache directory. If that fails the error
     * is logged and the path is still returned.
     */
    private fun cacheDirectory(name: String): File {
        val directory = File(getApplication<Application>().cacheDir, name)
        if (!directory.isDirectory && !directory.mkdir()) {
            Log.e(TAG, "Cannot create cache directory $directory")
        }
        return directory
    }

    /**
     * Holds the types used by the snapshot. Inside it the nested Layer, Grid, Observation, Survey
     * and NeophyteReportOccurrence shadow the imported types, which is why fields spell out the
     * full domain names.
     */
    sealed class State {
        /**
         * One menu row: the display name, the layer, and whether it is selected.
         */
        class Layer(val name: String, val layer: ch.elvinix.florapp.ui.activity.map.Layer, val selected: Boolean)
        class Grid(val name: String, val grid: ch.elvinix.florapp.domain.model.Grid, val selected: Boolean)
        class Overlay(val file: File, val bounds: CoordinateBounds)
        /**
         * Value equality over id, locations and isActive, written out by hand since this is not a
         * data class.
         */
        class Tracklog(val id: TracklogId, val locations: List<LocationInfo>, val isActive: Boolean) {
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is Tracklog) return false

                if (id != other.id) return false
                if (locations != other.locations) return false
                return isActive == other.isActive
            }

            override fun hashCode(): Int {
                var result = id.hashCode()
                result = 31 * result + locations.hashCode()
                result = 31 * result + isActive.hashCode()
                return result
            }

            override fun toString(): String = "Tracklog(id=$id, locations=$locations, isActive=$isActive)"
        }

        class OccurrenceSector(val id: OccurrenceSectorId, val progress: Int, val coordinates: List<Coordinate>)
        class OccurrenceSectorInfo(val id: OccurrenceSectorId, val name: String, val numOccurrences: Int, val progress: Int, val coordinates: List<Coordinate>)
        /**
         * The id is the packed cell key built in updatePresenceAreas.
         */
        class PresenceArea(val id: Long, val coordinates: List<Coordinate>)
        /**
         * The marker view of an observation; only InternalObservation, which also keeps the domain
         * object, implements it here.
         */
        interface Observation {
            val id: ObservationId
            val name: String
            val description: String
            val isActive: Boolean
            val isTargetSpecies: Boolean
            val canViewObservation: Boolean
            val coordinate: Coordinate
        }

        class Error(val message: String, val details: String?)
        class MissionInfo(
            val id: MissionId,
            val type: String,
            val name: String,
            val species: String?,
            val extra: String?,
            val status: String,
            val favorite: Boolean
        )

        class FlashInventoryPerimeter(val id: MissionId, val coordinates: List<Coordinate>)
        /**
         * Keeps the domain observation for species, time and presence checks made in this class.
         */
        class InternalObservation(
            override val id: ObservationId,
            override val name: String,
            override val description: String,
            override val isActive: Boolean,
            override val isTargetSpecies: Boolean,
            override val canViewObservation: Boolean,
            override val coordinate: Coordinate,
            val observation: ch.elvinix.florapp.domain.model.Observation
        ) : Observation

        /**
         * Implements the nested Survey interface below, not the domain type, which is kept in the
         * survey field.
         */
        class InternalSurvey(
            override val id: SurveyId,
            override val name: String,
            override val description: String,
            override val isActive: Boolean,
            override val coordinate: Coordinate,
            val survey: ch.elvinix.florapp.domain.model.Survey
        ) : Survey

        interface Survey {
            val id: SurveyId
            val name: String
            val description: String
            val isActive: Boolean
            val coordinate: Coordinate
        }

        /**
         * A data class, so updateSelectedMission and updateMissions can copy it with a changed
         * selected flag.
         */
        data class Mission(val id: MissionId, val coordinate: Coordinate, val flashInventory: Boolean, val statusOrProgress: StatusOrProgress, val selected: Boolean, val mission: MissionOverview)
        /**
         * Copied with selected = true in updateState for the picked known location.
         */
        data class KnownLocation(val id: ObservationRemoteId, val type: KnownLocationType, val coordinate: Coordinate, val selected: Boolean)
        class KnownLocationInfo(val id: ObservationRemoteId, val text: String)
        /**
         * Decides whether a mission marker and its panel show progress or status; chosen in
         * createMission.
         */
        sealed class StatusOrProgress {
            class Status(val value: MissionStatus) : StatusOrProgress()
            class Progress(val value: MissionProgress) : StatusOrProgress()
        }

        /**
         * updateState sets STARTED or STOPPED from isTracking.
         */
        enum class Tracking {
            UNAVAILABLE, STOPPED, STARTED
        }

        /**
         * Picked in updateState, with SWISSTOPO_MAP checked before SWISSTOPO_PHOTO.
         */
        enum class MapSource {
            NATIVE, SWISSTOPO_MAP, SWISSTOPO_PHOTO
        }

        enum class KnownLocationType {
            PRESENT, UNCERTAIN, NOT_PRESENT
        }

        data class GridLine(val start: Coordinate, val end: Coordinate)
        object Loading : State()
        /**
         * A full snapshot rebuilt on every updateState. toast and error belong to that one
         * snapshot; the next updateState call without them clears them.
         */
        class Ready(
            val title: String?,
            val subtitle: String?,
            val mapSource: MapSource,
            val layers: List<Layer>,
            val overlays: List<Overlay>,
            val grids: List<Grid>,
            val gridLines: List<GridLine>,
            val gridHidden: Boolean,
            val presenceAreas: List<PresenceArea>,
            val occurrenceSectorAreas: List<OccurrenceSector>,
            val selectedOccurrenceSector: OccurrenceSectorInfo?,
            val neophyteReportSummaries: List<NeophyteReportSummaryInfo>,
            val neophyteReportSummaryLoading: Coordinate?,
            val neophyteReportOccurrences: List<NeophyteReportOccurrence>,
            val neophyteReportDetails: List<NeophyteReportDetails>?,
            val selectedNeophyteReportOccurrence: NeophyteReportOccurrenceInfo?,
            val observations: List<Observation>,
            val surveys: List<Survey>,
            val missions: List<Mission>,
            val selectedMission: MissionInfo?,
            val activeMissionPerimeter: List<GeometryObject>?,
            val activeMissionSamplingArea: List<GeometryObject>?,
            val activeMissionKnownLocations: List<KnownLocation>,
            val selectedKnownLocation: KnownLocationInfo?,
            val flashInventoryPerimeters: List<FlashInventoryPerimeter>,
            val observationFilter: String?,
            val neophytesFilter: String?,
            val missionFilter: Boolean,
            val tracking: Tracking,
            val tracklogs: List<Tracklog>,
            val activeTracklog: Tracklog?,
            val toast: String?,
            val error: Error?,
            val isChangingPosition: Boolean,
            val canShowMissionInfo: Boolean,
            val canChangeLocation: Boolean,
            val canMoveToActiveObservation: Boolean,
            val canMoveToLastObservation: Boolean,
            val canMoveToAllObservations: Boolean,
            val canMoveToActiveSurvey: Boolean,
            val canMoveToLastSurvey: Boolean,
            val canMoveToAllSurveys: Boolean,
            val canMoveToAllObservationsAndSurveys: Boolean,
            val canMoveToAllMissions: Boolean,
            val canAddObservation: Boolean
        ) : State()

        interface NeophyteReportSummaryInfo {
            val type: NeophyteReportSummaryType
            val coordinate: Coordinate
            val sizeInMeters: Int
        }

        /**
         * Exposes a domain summary through the interface, with its resolution size as
         * sizeInMeters.
         */
        @JvmInline
        value class InternalNeophyteReportSummaryInfo(val summary: NeophyteReportSummary) : NeophyteReportSummaryInfo {
            override val type: NeophyteReportSummaryType
                get() = summary.type
            override val coordinate: Coordinate
                get() = summary.location
            override val sizeInMeters: Int
                get() = summary.resolution.size
        }

        /**
         * The selected occurrence plus its nearest neighbour in each direction, null where there
         * is none.
         */
        class NeophyteReportOccurrenceInfo(
            val occurrence: ch.elvinix.florapp.domain.model.NeophyteReportOccurrence,
            val occurrenceLeft: ch.elvinix.florapp.domain.model.NeophyteReportOccurrence?,
            val occurrenceRight: ch.elvinix.florapp.domain.model.NeophyteReportOccurrence?,
            val occurrenceUp: ch.elvinix.florapp.domain.model.NeophyteReportOccurrence?,
            val occurrenceDown: ch.elvinix.florapp.domain.model.NeophyteReportOccurrence?
        )
        interface NeophyteReportOccurrence {
            val coordinate: Coordinate
            val selected: Boolean
        }

        /**
         * A data class, so updateSelectedNeophyteReportOccurrence can flip selected with copy.
         */
        data class InternalNeophyteReportOccurrence(val occurrence: ch.elvinix.florapp.domain.model.NeophyteReportOccurrence, override val selected: Boolean) : NeophyteReportOccurrence {
            override val coordinate: Coordinate
                get() = occurrence.location
        }
    }

    /**
     * A one-off camera request. None is only the initial value and is never set by the helpers.
     */
    sealed class CameraAction {
        object None : CameraAction()
        class Area(val bounds: CoordinateBounds, val areaType: AreaType) : CameraAction()
        class CoordinateWithZoom(val coordinate: Coordinate, val zoom: Int) : CameraAction()
        class CoordinateWithoutZoom(val coordinate: Coordinate) : CameraAction()
        /**
         * POLYGON is used for perimeters and tracklogs, MARKERS for sets of points, and NONE for
         * the Switzerland fallback.
         */
        enum class AreaType {
            NONE, MARKERS, POLYGON
        }
    }
}
