/*
 * Shows a Google map whose markers, shapes and overlays are all redrawn from the Ready states
 * emitted by MapViewModel, and sends map clicks, toolbar actions and menu choices back to that
 * view model. onCreate wires the child fragments and the info view to handlers and shows a loader.
 * Once the map is ready, onMapReady installs the click and camera listeners, creates the marker
 * collection, and only then observes the state, because showReadyState uses the map, the marker
 * collection and the layers. Many actions open another activity or dialog through a registered
 * launcher, and its result is fed back into the view model. finish returns the active observation,
 * survey and mission id to the caller.
 */
package ch.elvinix.florapp.ui.activity.map

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.Size
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment

import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.data.Preferences
import ch.elvinix.florapp.databinding.MapActivityBinding
import ch.elvinix.florapp.domain.model.LocationInfo
import ch.elvinix.florapp.domain.model.LocationSource
import ch.elvinix.florapp.domain.model.NeophyteReportOccurrence
import ch.elvinix.florapp.domain.model.Observation
import ch.elvinix.florapp.domain.model.OccurrenceSectorId
import ch.elvinix.florapp.domain.model.Species
import ch.elvinix.florapp.domain.model.SpeciesGroup
import ch.elvinix.florapp.domain.model.Survey
import ch.elvinix.florapp.domain.model.missions.MissionId
import ch.elvinix.florapp.ui.activity.enablelocation.EnableLocationActivity
import ch.elvinix.florapp.ui.activity.map.layer.ActiveMissionLayer
import ch.elvinix.florapp.ui.activity.map.layer.GridLayer
import ch.elvinix.florapp.ui.activity.map.layer.MapSourceLayer
import ch.elvinix.florapp.ui.activity.map.layer.MissionOverlaysLayer
import ch.elvinix.florapp.ui.activity.map.layer.MissionsLayer
import ch.elvinix.florapp.ui.activity.map.layer.NeophyteReportOccurrencesLayer
import ch.elvinix.florapp.ui.activity.map.layer.NeophyteReportSummariesLayer
import ch.elvinix.florapp.ui.activity.map.layer.ObservationsLayer
import ch.elvinix.florapp.ui.activity.map.layer.OccurrenceSectorAreasLayer
import ch.elvinix.florapp.ui.activity.map.layer.SurveysLayer
import ch.elvinix.florapp.ui.activity.map.layer.TracklogsLayer
import ch.elvinix.florapp.ui.activity.mission.MissionActivity
import ch.elvinix.florapp.ui.activity.missionfilter.MissionFilterActivity
import ch.elvinix.florapp.ui.activity.missions.MissionsActivity
import ch.elvinix.florapp.ui.activity.missions.MissionsSource
import ch.elvinix.florapp.ui.activity.observation.ObservationActivity
import ch.elvinix.florapp.ui.activity.observations.ObservationsActivity
import ch.elvinix.florapp.ui.activity.sectoroccurrences.SectorOccurrencesActivity
import ch.elvinix.florapp.ui.activity.sectorstatistics.SectorStatisticsActivity
import ch.elvinix.florapp.ui.activity.species.SelectFilterSpeciesActivity
import ch.elvinix.florapp.ui.activity.species.SelectSpeciesActivity
import ch.elvinix.florapp.ui.activity.survey.SurveyActivity
import ch.elvinix.florapp.ui.activity.tracklogs.TracklogsActivity
import ch.elvinix.florapp.ui.common.activity.BaseActivity
import ch.elvinix.florapp.ui.dialog.EditTracklogDialog
import ch.elvinix.florapp.ui.dialog.MessageDialog
import ch.elvinix.florapp.ui.dialog.NeophyteReportDetailsDialog
import ch.elvinix.florapp.ui.dialog.SelectMapFilterDialog
import ch.elvinix.florapp.ui.dialog.SelectStartTracklogActionDialog
import ch.elvinix.florapp.ui.dialog.SelectStopTracklogActionDialog
import ch.elvinix.florapp.util.ShowcaseSequence
import ch.elvinix.florapp.util.extension.toCoordinate
import ch.elvinix.florapp.util.extension.toCoordinateBounds
import ch.elvinix.florapp.util.extension.toDp
import ch.elvinix.florapp.util.extension.toLatLng
import ch.elvinix.florapp.util.extension.moveToLocationInArea
import ch.elvinix.florapp.util.extension.viewModels

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.GroundOverlay
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polygon
import com.google.maps.android.collections.MarkerManager

import java.util.Date

import kotlin.math.roundToInt

class MapActivity : BaseActivity() {
    private lateinit var binding: MapActivityBinding

    /**
     * Each child fragment is resolved from its container in onCreate, before setContentView, and
     * its callbacks are attached there.
     */
    private lateinit var mapFragment: SupportMapFragment
    private lateinit var toolbarFragment: ToolbarFragment
    private lateinit var occurrenceSectorInfoFragment: OccurrenceSectorInfoFragment
    private lateinit var knownLocationInfoFragment: KnownLocationInfoFragment
    private lateinit var missionInfoFragment: MissionInfoFragment
    private lateinit var locationEditorFragment: LocationEditorFragment

    /**
     * The dialog last opened from a state, kept so the next state-driven dialog can dismiss it
     * first; at most one such dialog is open at a time.
     */
    private var activeDialog: DialogFragment? = null

    /**
     * Assigned in onMapReady before the state is observed, so showReadyState and the camera
     * handlers never see it uninitialised.
     */
    private lateinit var map: GoogleMap
    /**
     * Created in onMapReady. onDestroy checks isInitialized on it because the map may never have
     * become ready.
     */
    private lateinit var markerManager: MarkerManager
    /**
     * The single marker collection shared by surveys, active mission known locations and neophyte
     * occurrences; its clicks are routed to onMarkerClick and onInfoWindowClick.
     */
    private lateinit var markerCollection: MarkerManager.Collection

    internal var initialZoomDone = false

    /**
     * All layers are lazy, so each is built on first use. Each layer gets its own ZIndex values,
     * which decide what draws above what.
     */
    private val mapSourceLayer by lazy { MapSourceLayer(this) }
    private val gridLayer by lazy { GridLayer(this, ZIndex.GRID.index, ZIndex.PRESENCE_SQUARE.index) }
    private val occurrenceSectorAreasLayer by lazy {
        OccurrenceSectorAreasLayer(
            this,
            ZIndex.OCCURRENCE_SQUARE.index,
            ZIndex.SELECTED_OCCURRENCE_SQUARE.index
        )
    }
    /**
     * Takes markerManager, so touching this layer before onMapReady would throw on the lateinit
     * property; onDestroy guards against that.
     */
    private val observationsLayer by lazy {
        ObservationsLayer(
            this,
            markerManager,
            ZIndex.OBSERVATION.index,
            ZIndex.ACTIVE_OBSERVATION.index,
            ZIndex.OBSERVATION_CLUSTER.index
        )
    }
    /**
     * Gets no context; its markers go into the shared markerCollection passed to update.
     */
    private val surveysLayer by lazy { SurveysLayer(ZIndex.SURVEY.index, ZIndex.ACTIVE_SURVEY.index) }
    /**
     * Also built from markerManager, so it has the same first-use rule as observationsLayer.
     */
    private val missionsLayer by lazy {
        MissionsLayer(
            this,
            markerManager,
            ZIndex.MISSION.index,
            ZIndex.SELECTED_MISSION.index,
            ZIndex.MISSION_CLUSTER.index
        )
    }
    private val missionOverlaysLayer by lazy {
        MissionOverlaysLayer(
            ZIndex.OVERLAY.index
        )
    }
    /**
     * Receives four ascending indices, so known locations always draw above the sampling area,
     * which draws above the perimeter.
     */
    private val activeMissionLayer by lazy {
        ActiveMissionLayer(
            this,
            ZIndex.PERIMETER.index,
            ZIndex.SAMPLING_AREA.index,
            ZIndex.KNOWN_LOCATION.index,
            ZIndex.SELECTED_KNOWN_LOCATION.index
        )
    }
    private val neophyteReportSummariesLayer by lazy {
        NeophyteReportSummariesLayer(
            this,
            ZIndex.NEOPHYTE_SUMMARY.index,
            ZIndex.NEOPHYTE_SUMMARY_LOADING.index
        )
    }
    private val neophyteReportOccurrencesLayer by lazy {
        NeophyteReportOccurrencesLayer(
            this,
            ZIndex.NEOPHYTE_OCCURRENCE.index,
            ZIndex.SELECTED_NEOPHYTE_OCCURRENCE.index
        )
    }
    private val tracklogsLayer by lazy { TracklogsLayer(this, ZIndex.TRACKLOG.index, ZIndex.ACTIVE_TRACKLOG.index) }

    /**
     * The last drawn Ready state. Null means none has been drawn since creation or since the last
     * loading state, and that case triggers the usage hints.
     */
    private var lastState: MapViewModel.State.Ready? = null

    /**
     * The view model starts from up to three optional launch extras. On API 33 and later the typed
     * getSerializableExtra is used. Earlier versions read the value untyped and keep it only if it
     * has the expected class, so a missing or mismatched extra becomes null.
     */
    private val viewModel: MapViewModel by viewModels { handle ->
        MapViewModel(
            application,
            handle,
            Build.VERSION.SDK_INT.let {
                if (it >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getSerializableExtra(
                        EXTRA_OBSERVATION,
                        Observation::class.java
                    )
                } else {
                    @Suppress("DEPRECATION")
                    intent.getSerializableExtra(EXTRA_OBSERVATION).let {
                        return@let if (it is Observation) it else null
                    }
                }
            },
            Build.VERSION.SDK_INT.let {
                if (it >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getSerializableExtra(
                        EXTRA_SURVEY,
                        Survey::class.java
                    )
                } else {
                    @Suppress("DEPRECATION")
                    intent.getSerializableExtra(EXTRA_SURVEY).let {
                        return@let if (it is Survey) it else null
                    }
                }
            },
            Build.VERSION.SDK_INT.let {
                if (it >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getSerializableExtra(
                        EXTRA_MISSION_ID,
                        MissionId::class.java
                    )
                } else {
                    @Suppress("DEPRECATION")
                    intent.getSerializableExtra(EXTRA_MISSION_ID).let {
                        return@let if (it is MissionId) it else null
                    }
                }
            }
        )
    }

    /**
     * The new observation id is reported only when the result is OK and the returned data carries
     * an id; a cancelled species picker changes nothing.
     */
    private val createObservationAction = registerForActivityResult { result ->
        val intent = result.data
        val id = if (intent != null) SelectSpeciesActivity.observationId(intent) else null
        if (result.resultCode == RESULT_OK && id != null) {
            viewModel.notifyObservationCreated(id)
        }
    }
    /**
     * Launched with an ObservationActivity create intent from onAddNeophyteOccurrence, so the id
     * is read with ObservationActivity rather than SelectSpeciesActivity.
     */
    private val createNeophyteOccurrenceAction = registerForActivityResult { result ->
        val intent = result.data
        val id = if (intent != null) ObservationActivity.observationId(intent) else null
        if (result.resultCode == RESULT_OK && id != null) {
            viewModel.notifyObservationCreated(id)
        }
    }
    /**
     * The tracklog edited in the dialog is handed to the view model to start recording; a
     * cancelled dialog starts nothing.
     */
    private val editNewTracklogAction = registerForDialogResult { result ->
        val intent = result.data
        if (result.code == RESULT_OK && intent != null) {
            val tracklog = EditTracklogDialog.tracklog(intent)
            viewModel.startNewTracklog(tracklog)
        }
    }
    /**
     * Launched once the map view has been laid out. Turning on the my-location layer only after a
     * confirmed OK keeps it off when location could not be enabled.
     */
    private val enableGpsAction = registerForActivityResult { result ->
        if (result.resultCode == RESULT_OK) {
            map.isMyLocationEnabled = true
        }
    }
    /**
     * After location is confirmed for tracking, the user chooses between continuing and starting
     * anew only when the view model allows continuing. Otherwise the edit dialog opens directly
     * with a fresh tracklog from createNewTracklog.
     */
    private val enableGpsForTracklogAction = registerForActivityResult { result ->
        if (result.resultCode == RESULT_OK) {
            if (viewModel.canSelectStartContinueTracklog) {
                selectStartTracklogActionAction.launch(SelectStartTracklogActionDialog())
            } else {
                editNewTracklogAction.launch(EditTracklogDialog(viewModel.createNewTracklog()))
            }
        }
    }
    /**
     * Each filter type opens its own picker, and each picker has its own launcher below that
     * writes its result back into the view model.
     */
    private val selectFilterTypeAction = registerForDialogResult { result ->
        val intent = result.data
        if (result.code == RESULT_OK && intent != null) {
            when (SelectMapFilterDialog.filter(intent)) {
                MapFilterType.OBSERVATIONS -> {
                    val allObservationSpecies = viewModel.allObservationSpecies
                    val selectFilterSpeciesIntent = SelectFilterSpeciesActivity.intent(this, allObservationSpecies)
                    selectObservationFilterAction.launch(selectFilterSpeciesIntent)
                }

                MapFilterType.MISSIONS -> {
                    val missionFilter = viewModel.missionFilter
                    val intentFilter = MissionFilterActivity.intent(this, missionFilter, MissionsSource.AllMissions)
                    selectMissionFilterAction.launch(intentFilter)
                }

                MapFilterType.NEOPHYTES -> {
                    // For neophytes, species are taken from the stored references across every
                    // species group, narrowed to invasive neophytes, and only their ids are passed
                    // to the picker.
                    val references = Preferences.instance(this).references
                    val groups = DependencyProvider
                        .domainService(this)
                        .speciesGroups()
                        .map(SpeciesGroup::id)
                        .toSet()
                    val neophyteSpeciesIds = DependencyProvider
                        .domainService(this)
                        .species(references, groups)
                        .filter(Species::invasiveNeophyte)
                        .map(Species::id)
                    val selectFilterIntent = SelectSpeciesActivity.intent(this, neophyteSpeciesIds)
                    selectNeophytesFilterAction.launch(selectFilterIntent)
                }
            }
        }
    }
    /**
     * A confirmed mission filter replaces the view model's current mission filter.
     */
    private val selectMissionFilterAction = registerForActivityResult { result ->
        val intent = result.data
        if (result.resultCode == RESULT_OK && intent != null) {
            val filter = MissionFilterActivity.filter(intent)
            viewModel.updateMissionFilter(filter)
        }
    }
    /**
     * The species chosen from the neophyte picker become the neophyte filter.
     */
    private val selectNeophytesFilterAction = registerForActivityResult { result ->
        val intent = result.data
        if (result.resultCode == RESULT_OK && intent != null) {
            viewModel.updateNeophyteFilter(SelectSpeciesActivity.species(intent))
        }
    }
    /**
     * The species chosen from the observation picker become the observation filter.
     */
    private val selectObservationFilterAction = registerForActivityResult { result ->
        val intent = result.data
        if (result.resultCode == RESULT_OK && intent != null) {
            viewModel.updateObservationFilter(SelectFilterSpeciesActivity.species(intent))
        }
    }
    /**
     * CONTINUE resumes the existing tracklog in place. NEW goes through the edit dialog first, so
     * the tracklog starts only once editNewTracklogAction gets an OK.
     */
    private val selectStartTracklogActionAction = registerForDialogResult { result ->
        val intent = result.data
        if (result.code == RESULT_OK && intent != null) {
            when (SelectStartTracklogActionDialog.action(intent)) {
                SelectStartTracklogActionDialog.Action.CONTINUE -> {
                    viewModel.continueTracklog()
                }

                SelectStartTracklogActionDialog.Action.NEW -> {
                    editNewTracklogAction.launch(EditTracklogDialog(viewModel.createNewTracklog()))
                }
            }
        }
    }
    /**
     * Both stop choices go straight to the view model; cancelling the dialog leaves tracking
     * running.
     */
    private val selectStopTracklogActionAction = registerForDialogResult { result ->
        val intent = result.data
        if (result.code == RESULT_OK && intent != null) {
            when (SelectStopTracklogActionDialog.action(intent)) {
                SelectStopTracklogActionDialog.Action.PAUSE -> viewModel.pauseTracklog()
                SelectStopTracklogActionDialog.Action.STOP -> viewModel.stopTracklog()
            }
        }
    }
    /**
     * The mission screen returns the id of the mission it showed, and the view model is told so it
     * can reload that mission.
     */
    private val showMissionAction = registerForActivityResult { result ->
        val intent = result.data
        val id = if (intent != null) MissionActivity.missionId(intent) else null
        if (result.resultCode == RESULT_OK && id != null) {
            viewModel.notifyMissionShown(id)
        }
    }
    /**
     * The missions list returns the ids of the missions changed there; only an OK result with that
     * list is reported.
     */
    private val showMissionsAction = registerForActivityResult { result ->
        val intent = result.data
        val ids = if (intent != null) MissionsActivity.modifiedMissions(intent) else null
        if (result.resultCode == RESULT_OK && ids != null) {
            viewModel.notifyMissionsShown(ids)
        }
    }
    private val showMissionInfoAction = registerForActivityResult { result ->
        // nothing to do
    }
    /**
     * Reports the observation that was viewed, so the view model can refresh it after possible
     * edits.
     */
    private val showObservationAction = registerForActivityResult { result ->
        val intent = result.data
        val id = if (intent != null) ObservationActivity.observationId(intent) else null
        if (result.resultCode == RESULT_OK && id != null) {
            viewModel.notifyObservationShown(id)
        }
    }
    /**
     * No id comes back from the observations list, so the view model is only told that the list
     * was shown.
     */
    private val showObservationsAction = registerForActivityResult { result ->
        if (result.resultCode == RESULT_OK) {
            viewModel.notifyObservationsShown()
        }
    }
    private val showSectorOccurrencesAction = registerForActivityResult { result ->
        if (result.resultCode == RESULT_OK) {
            viewModel.notifySectorOccurrencesShown()
        }
    }
    /**
     * The survey screen may end with RESULT_FIRST_USER as well as RESULT_OK, and both are reported
     * as long as a survey id is returned.
     */
    private val showSurveyAction = registerForActivityResult { result ->
        val intent = result.data
        val id = intent?.let { SurveyActivity.surveyId(it) }
        if ((result.resultCode == RESULT_OK || result.resultCode == RESULT_FIRST_USER) && id != null) {
            viewModel.notifySurveyShown(id)
        }
    }
    /**
     * The result code is not checked: any returned tracklog with a non-null id becomes the
     * selected tracklog.
     */
    private val showTracklogsAction = registerForActivityResult { result ->
        val intent = result.data
        val tracklog = intent?.let { TracklogsActivity.tracklog(it) }
        val id = tracklog?.id
        if (tracklog != null && id != null) {
            viewModel.selectTracklog(id)
        }
    }

    /**
     * The result is OK only when the view model reports changes. The extras are written either
     * way, possibly as nulls, so callers can read them with observation and survey.
     */
    override fun finish() {
        val resultCode = if (viewModel.modified) {
            RESULT_OK
        } else {
            RESULT_CANCELED
        }
        val intent = Intent()
        intent.putExtra(EXTRA_OBSERVATION, viewModel.activeObservation)
        intent.putExtra(EXTRA_SURVEY, viewModel.activeSurvey)
        intent.putExtra(EXTRA_MISSION_ID, viewModel.activeMissionId)
        setResult(resultCode, intent)
        super.finish()
    }

    /**
     * Wiring order: the map is requested asynchronously first, then every fragment and the info
     * view get their handlers, then the content is set and the loader shown. Nothing touches the
     * map here, because it only arrives in onMapReady.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding = MapActivityBinding.inflate(layoutInflater)
        mapFragment = binding.map.getFragment<SupportMapFragment>()
            .also { it.getMapAsync(::onMapReady) }
        toolbarFragment = binding.toolbar.getFragment<ToolbarFragment>()
            .also { toolbar ->
                toolbar.setOnLayer {
                    viewModel.updateLayers(it)
                }
                toolbar.setOnGrid {
                    viewModel.updateGrid(it)
                }
                toolbar.setOnCenter {
                    viewModel.center()
                }
                toolbar.setOnFilter(::onFilter)
                toolbar.setOnRemoveFilter(::onRemoveFilter)
                toolbar.setOnAdd(::onAddObservation)
                // Started from the toolbar, so this is not a service request.
                toolbar.setOnStart { onStartTracklog(false) }
                toolbar.setOnStop(::onStopTracklog)
            }
        occurrenceSectorInfoFragment = binding.occurrenceSectorInfo.getFragment<OccurrenceSectorInfoFragment>()
            .also { fragment ->
                fragment.setOnClose(::onCloseOccurrenceSectorInfo)
                fragment.setOnOccurrencesClick(::onOccurrencesClick)
                fragment.setOnStatisticsClick(::onStatisticsClick)
            }
        knownLocationInfoFragment = binding.knownLocationInfo.getFragment<KnownLocationInfoFragment>()
            .also { fragment ->
                fragment.setOnClose(::onCloseKnownLocationInfo)
            }
        missionInfoFragment = binding.missionInfo.getFragment<MissionInfoFragment>()
            .also { fragment ->
                fragment.onClose = ::onCloseMissionInfo
                fragment.onDetailsClick = ::onMissionDetailsClick
                fragment.onFavoriteClick = ::onMissionFavoriteClick
            }
        locationEditorFragment = binding.locationEditor.getFragment<LocationEditorFragment>()
            .also { it.setOnStopLocationEditor(::onStopLocationEditor) }
        // The neophyte occurrence panel is a view with its own close, add and move callbacks. They
        // are cleared again in onDestroy.
        binding.occurrenceInfo.onClose = ::onCloseNeophyteOccurrenceInfo
        binding.occurrenceInfo.onAdd = ::onAddNeophyteOccurrence
        binding.occurrenceInfo.onMove = ::onMoveToNeophyteOccurrence

        setContentView(binding.root)

        showLoadingState()
    }

    /**
     * Disposes the neophyte summaries layer and drops the callbacks so the views and layers stop
     * holding lambdas that capture this activity. The two marker-based layers are touched only if
     * markerManager exists, since creating them lazily without it would throw.
     */
    override fun onDestroy() {
        super.onDestroy()
        this.neophyteReportSummariesLayer.dispose()
        this.binding.occurrenceInfo.onClose = null
        this.binding.occurrenceInfo.onAdd = null
        this.binding.occurrenceInfo.onMove = null
        if (this::markerManager.isInitialized) {
            this.observationsLayer.onObservationClick = null
            this.observationsLayer.onObservationClusterClick = null
            this.observationsLayer.onObservationsInfoWindowClick = null
            this.missionsLayer.onMissionClick = null
            this.missionsLayer.onMissionClusterClick = null
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.map, menu)
        return true
    }

    /**
     * While the view model is still loading, the cast yields null and every item stays hidden. The
     * "show" submenu is visible only if at least one of its entries is. showReadyState calls
     * invalidateOptionsMenu, so this runs again for each new state.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val state = viewModel.state.value as? MapViewModel.State.Ready
        menu!!.findItem(R.id.mission_info).isVisible = state?.canShowMissionInfo ?: false
        menu.findItem(R.id.change_position).isVisible = state?.canChangeLocation ?: false
        menu.findItem(R.id.current_observation).isVisible = state?.canMoveToActiveObservation ?: false
        menu.findItem(R.id.last_observation).isVisible = state?.canMoveToLastObservation ?: false
        menu.findItem(R.id.all_observations).isVisible = state?.canMoveToAllObservations ?: false
        menu.findItem(R.id.current_survey).isVisible = state?.canMoveToActiveSurvey ?: false
        menu.findItem(R.id.last_survey).isVisible = state?.canMoveToLastSurvey ?: false
        menu.findItem(R.id.all_surveys).isVisible = state?.canMoveToAllSurveys ?: false
        menu.findItem(R.id.all_missions).isVisible = state?.canMoveToAllMissions ?: false
        menu.findItem(R.id.all).isVisible = state?.canMoveToAllObservationsAndSurveys ?: false
        val showMenu = menu.findItem(R.id.show)
        showMenu.isVisible = showMenu.subMenu?.hasVisibleItems() ?: false
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Goes through the back dispatcher so the Up button gets the same back handling as the
            // system back button.
            android.R.id.home -> onBackPressedDispatcher.onBackPressed()
            R.id.mission_info -> onMissionInfo()
            R.id.change_position -> onChangePosition()
            R.id.legend -> onShowLegend()
            R.id.current_observation -> viewModel.moveToActiveObservation()
            R.id.last_observation -> viewModel.moveToLastObservation()
            R.id.all_observations -> viewModel.moveToAllObservations()
            R.id.current_survey -> viewModel.moveToActiveSurvey()
            R.id.last_survey -> viewModel.moveToLastSurvey()
            R.id.all_surveys -> viewModel.moveToAllSurveys()
            R.id.all_missions -> viewModel.moveToAllMissions()
            R.id.all -> viewModel.moveToAllObservationsAndSurveys()
            R.id.tracklogs -> onTracklogs()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Hides the map, toolbar and location editor behind the loader. Clearing lastState makes the
     * next Ready state count as the first one, so the usage hints are checked again.
     */
    private fun showLoadingState() {
        binding.loader.isVisible = true
        binding.map.isVisible = false
        binding.toolbar.isVisible = false
        binding.locationEditor.isVisible = false
        lastState = null
    }

    /**
     * Pushes the whole Ready state into the action bar, the fragments, the info views and every
     * layer on each call, and logs how long that took. Needs map and markerCollection, so it is
     * only reached through the observer set up in onMapReady.
     */
    private fun showReadyState(state: MapViewModel.State.Ready) {
        val time = System.currentTimeMillis()
        supportActionBar?.title = state.title ?: getString(R.string.map_title)
        supportActionBar?.subtitle = state.subtitle
        binding.loader.isVisible = false
        binding.map.isVisible = true
        // While a position is being changed, the toolbar is hidden and the location editor is
        // shown in its place.
        binding.toolbar.isVisible = !state.isChangingPosition
        toolbarFragment.layers = state.layers
        toolbarFragment.grids = state.grids
        toolbarFragment.gridVisible = !state.gridHidden
        toolbarFragment.copyrightVisible = state.mapSource != MapViewModel.State.MapSource.NATIVE
        toolbarFragment.canAdd = state.canAddObservation
        toolbarFragment.observationFilter = state.observationFilter
        toolbarFragment.neophytesFilter = state.neophytesFilter
        toolbarFragment.missionFilter = state.missionFilter
        toolbarFragment.tracking = state.tracking
        missionInfoFragment.missionInfo = state.selectedMission
        knownLocationInfoFragment.setText(state.selectedKnownLocation?.text)
        occurrenceSectorInfoFragment.setOccurrenceSector(state.selectedOccurrenceSector)
        // Must run before occurrenceInfo is assigned, because it compares the new selection with
        // the occurrence the panel still shows; the camera moves only when the selection changes.
        scrollToNeophyteReportOccurrence(state.selectedNeophyteReportOccurrence)
        binding.occurrenceInfo.occurrenceInfo = state.selectedNeophyteReportOccurrence
        // The panel may take at most half the map height left above the toolbar; for example, a
        // 1600 px map and a 200 px toolbar give 700 px. It is null if the map view does not exist
        // yet.
        binding.occurrenceInfo.maxHeight =
            mapFragment.view?.let {
                (it.height - toolbarFragment.height) / 2
            }
        binding.locationEditor.isVisible = state.isChangingPosition
        // The editor gets the current camera target and visible bounds. onCameraMove keeps them
        // current while the camera moves.
        locationEditorFragment.updatePositionAndBounds(
            map.cameraPosition.target.toCoordinate(),
            map.projection.visibleRegion.latLngBounds.toCoordinateBounds()
        )
        // Makes the menu visibility in onPrepareOptionsMenu follow the new state.
        invalidateOptionsMenu()
        mapSourceLayer.update(map, mapFragment.requireView(), state.mapSource)
        gridLayer.update(map, state.gridLines, state.presenceAreas)
        occurrenceSectorAreasLayer.update(map, state.occurrenceSectorAreas, state.selectedOccurrenceSector)
        observationsLayer.update(map, state.observations)
        surveysLayer.update(markerCollection, state.surveys)
        missionsLayer.update(map, state.missions, state.flashInventoryPerimeters)
        missionOverlaysLayer.update(map, state.overlays)
        activeMissionLayer.update(
            map,
            markerCollection,
            state.activeMissionPerimeter,
            state.activeMissionSamplingArea,
            state.activeMissionKnownLocations
        )
        neophyteReportSummariesLayer.update(
            map,
            state.neophyteReportSummaries,
            state.neophyteReportSummaryLoading
        )
        neophyteReportOccurrencesLayer.update(markerCollection, state.neophyteReportOccurrences)
        tracklogsLayer.update(map, state.tracklogs, state.activeTracklog)
        // A state-driven dialog is opened again each time a state with a non-null value is drawn,
        // after dismissing the previous one. If a state has both details and an error, the error
        // dialog replaces the details dialog.
        if (state.neophyteReportDetails != null) {
            activeDialog?.dismiss()
            activeDialog =
                NeophyteReportDetailsDialog(state.neophyteReportDetails).also { dialog -> dialog.show(this) }
        }
        if (state.error != null) {
            activeDialog?.dismiss()
            activeDialog =
                MessageDialog(getString(R.string.error), state.error.message, state.error.details)
                    .also { dialog -> dialog.show(this) }
        }
        // Shown as a short toast for every state that carries one.
        if (state.toast != null) {
            Toast.makeText(this, state.toast, Toast.LENGTH_SHORT).show()
        }
        // Hints are shown only for the first Ready state. They point at real views, so they wait
        // for the window to finish layout when needed. The listener removes itself so it fires
        // exactly once.
        if (lastState == null) {
            val rootView = window.decorView
            if (rootView.isLaidOut && !rootView.isLayoutRequested) {
                showUsageHints(state)
            } else {
                rootView.addOnLayoutChangeListener(
                    object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(
                            v: View?,
                            left: Int,
                            top: Int,
                            right: Int,
                            bottom: Int,
                            oldLeft: Int,
                            oldTop: Int,
                            oldRight: Int,
                            oldBottom: Int
                        ) {
                            rootView.removeOnLayoutChangeListener(this)
                            showUsageHints(state)
                        }
                    }
                )
            }
        }
        lastState = state
        val elapsed = System.currentTimeMillis() - time
        Log.i(TAG, "showReadyState in $elapsed ms")
    }

    private fun onMapReady(map: GoogleMap) {
        // Hybrid map with the built-in map toolbar turned off. The bottom padding equal to the
        // toolbar height keeps camera moves and map controls clear of the toolbar.
        map.mapType = GoogleMap.MAP_TYPE_HYBRID
        map.uiSettings.isMapToolbarEnabled = false
        map.setOnCameraIdleListener(::onCameraIdle)
        map.setOnCameraMoveListener(::onCameraMove)
        map.setOnPolygonClickListener(::onPolygonClick)
        map.setOnGroundOverlayClickListener(::onGroundOverlayClick)
        map.setPadding(0, 0, 0, toolbarFragment.height)
        // One marker collection gets its own click and info window handlers. Markers of other
        // collections are reached through markerManager's dispatch in onMarkerClick and
        // onInfoWindowClick.
        markerManager = MarkerManager(map).also {
            markerCollection = it.newCollection().also { markers ->
                markers.setOnMarkerClickListener(::onMarkerClick)
                markers.setOnInfoWindowClickListener(::onInfoWindowClick)
            }
        }
        // A single observation marker selects it; a cluster opens the list of its observations.
        observationsLayer.onObservationClick = {
            viewModel.selectObservation(it.id)
        }
        observationsLayer.onObservationClusterClick = { items ->
            onObservationClusterClick(items)
        }
        observationsLayer.onObservationClusterClick = { items ->
            onObservationClusterClick(items)
        }
        observationsLayer.onObservationsInfoWindowClick = { observation ->
            onObservationInfoWindowClick(observation)
        }
        // A single mission marker selects it; a cluster opens the missions list for the clustered
        // ids.
        missionsLayer.onMissionClick = {
            viewModel.selectMission(it.id)
        }
        missionsLayer.onMissionClusterClick = { items ->
            onMissionClusterClick(items)
        }
        // Posted to run on a later main-thread turn, after onMapReady has returned. The map-level
        // marker listeners route every marker click through onMarkerClick and onInfoWindowClick,
        // and the layout listener keeps the bottom padding in step with the toolbar's height as it
        // changes.
        Handler(Looper.getMainLooper()).post {
            map.setOnMarkerClickListener { marker ->
                onMarkerClick(marker)
            }
            map.setOnInfoWindowClickListener { marker ->
                onInfoWindowClick(marker)
            }
            toolbarFragment.view?.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                map.setPadding(0, 0, 0, this.toolbarFragment.height)
            }
        }
        // Assigned before observing, because LiveData may deliver the current state straight away,
        // and showReadyState reads map.
        this.map = map
        viewModel.state.observe(this) { state ->
            when (state) {
                MapViewModel.State.Loading -> showLoadingState()
                is MapViewModel.State.Ready -> showReadyState(state)
            }
        }
        // Camera actions are observed only once the map view has a laid-out size, since camera
        // updates depend on the view's dimensions. The location screen is launched at the same
        // point.
        if (mapFragment.view != null) {
            if (mapFragment.view!!.isLaidOut && !mapFragment.view!!.isLayoutRequested) {
                viewModel.cameraAction.observe(this) { update ->
                    // The first camera update jumps directly, later ones are animated
                    update?.let(CameraActionHandler(this, map))
                }
                val intent = EnableLocationActivity.intent(this)
                enableGpsAction.launch(intent)
            } else {
                (mapFragment.view!!).addOnLayoutChangeListener(
                    object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(
                            v: View?,
                            left: Int, top: Int, right: Int, bottom: Int,
                            oldLeft: Int, oldTop: Int, oldRight: Int,
                            oldBottom: Int
                        ) {
                            mapFragment.view!!.removeOnLayoutChangeListener(this)
                            // Inside the listener object, this is the listener, so the activity is
                            // named explicitly as the lifecycle owner.
                            viewModel.cameraAction.observe(this@MapActivity) { update ->
                                // The first camera update jumps directly, later ones are animated
                                update?.let(CameraActionHandler(this@MapActivity, map))
                            }
                            val intent = EnableLocationActivity.intent(this@MapActivity)
                            enableGpsAction.launch(intent)
                        }
                    }
                )
            }
        }
    }

    /**
     * Opens the active mission in the mode chosen by the true flag. Without an active mission,
     * nothing opens.
     */
    private fun onMissionInfo() {
        val missionId = viewModel.activeMissionId
        if (missionId != null) {
            val intent = MissionActivity.intent(this, missionId, true)
            showMissionInfoAction.launch(intent)
        }
    }

    private fun onChangePosition() {
        viewModel.startChangePosition()
    }

    /**
     * Reports the visible region, the map zoom and the map width in dp to the view model, using 0
     * if the view is missing. Then it lets the observation and mission layers recompute their
     * clusters for the new camera.
     */
    private fun onCameraIdle() {
        val visibleRegion = map.projection.visibleRegion
        val googleZoomLevel = map.cameraPosition.zoom
        viewModel.updateVisibleRegion(
            visibleRegion,
            googleZoomLevel,
            mapFragment.view?.width?.toDp()?.roundToInt() ?: 0
        )
        this.observationsLayer.onCameraIdle(map)
        this.missionsLayer.onCameraIdle(map)
    }

    /**
     * Runs on every camera move so the location editor follows the map while it is dragged, not
     * only when the camera comes to rest.
     */
    private fun onCameraMove() {
        locationEditorFragment.updatePositionAndBounds(
            map.cameraPosition.target.toCoordinate(),
            map.projection.visibleRegion.latLngBounds.toCoordinateBounds()
        )
    }

    /**
     * Markers tagged with a known state type select that item and return false, so the map still
     * does its default handling of centring the marker and opening its info window. Untagged
     * markers, such as cluster markers, go to markerManager, which passes them to the collection
     * that owns them.
     */
    private fun onMarkerClick(marker: Marker): Boolean {
        val tag = marker.tag
        return if (tag is MapViewModel.State.Observation) {
            viewModel.selectObservation(tag.id)
            false
        } else if (tag is MapViewModel.State.Survey) {
            viewModel.selectSurvey(tag.id)
            false
        } else if (tag is MapViewModel.State.Mission) {
            viewModel.selectMission(tag.id)
            false
        } else if (tag is MapViewModel.State.NeophyteReportOccurrence) {
            viewModel.selectNeophyteReportOccurrence(tag)
            false
        } else if (tag is MapViewModel.State.KnownLocation) {
            viewModel.selectKnownLocation(tag.id)
            false
        } else {
            markerManager.onMarkerClick(marker)
        }
    }

    /**
     * Observation and survey info windows open their detail screens; any other tag goes to
     * markerManager for the owning collection.
     */
    private fun onInfoWindowClick(marker: Marker) {
        val tag = marker.tag
        if (tag is MapViewModel.State.Observation) {
            onObservationInfoWindowClick(tag)
        } else if (tag is MapViewModel.State.Survey) {
            onSurveyClick(tag)
        } else {
            markerManager.onInfoWindowClick(marker)
        }
    }

    /**
     * Only polygons tagged with an occurrence sector id react; clicks on perimeters and other
     * polygons are ignored here.
     */
    private fun onPolygonClick(polygon: Polygon) {
        val tag = polygon.tag
        if (tag is OccurrenceSectorId) {
            viewModel.selectOccurrenceSector(tag)
        }
    }

    /**
     * A neophyte summary overlay is selected by its coordinate, not by an id.
     */
    private fun onGroundOverlayClick(overlay: GroundOverlay) {
        val tag = overlay.tag
        if (tag is MapViewModel.State.NeophyteReportSummaryInfo) {
            viewModel.selectNeophyteReportSummary(tag.coordinate)
        }
    }

    private fun onShowLegend() {
        startActivity(LegendActivity.intent(this))
    }

    private fun onTracklogs() {
        val intent = TracklogsActivity.intent(this)
        showTracklogsAction.launch(intent)
    }

    /**
     * Opens the observation only if its state allows viewing. The active mission's species go
     * along to the detail screen.
     */
    private fun onObservationInfoWindowClick(tag: MapViewModel.State.Observation) {
        if (tag.canViewObservation) {
            val intent = ObservationActivity.getShowIntent(this, tag.id, viewModel.activeMissionSpecies)
            showObservationAction.launch(intent)
        }
    }

    /**
     * The ids of every clustered observation are passed to the list screen.
     */
    private fun onObservationClusterClick(observations: Collection<MapViewModel.State.Observation>) {
        val intent = ObservationsActivity.intent(this, observations.map { it.id })
        showObservationsAction.launch(intent)
    }

    /**
     * Info windows of the active survey open nothing; other surveys open their survey screen.
     */
    private fun onSurveyClick(tag: MapViewModel.State.Survey) {
        if (!tag.isActive) {
            val intent = SurveyActivity.getIntent(this, tag.id)
            showSurveyAction.launch(intent)
        }
    }

    /**
     * Ids are collected into a set, so the missions screen gets each mission once.
     */
    private fun onMissionClusterClick(missions: List<MapViewModel.State.Mission>) {
        val ids = missions.map { it.id }.toSet()
        val intent = MissionsActivity.intent(this, MissionsSource.MissionIds(ids))
        showMissionsAction.launch(intent)
    }

    private fun onCloseMissionInfo() {
        viewModel.selectMission(null)
    }

    private fun onMissionDetailsClick(state: MapViewModel.State.MissionInfo) {
        // Reads the mission id from the intent that launched this activity, because the local
        // intent below is declared only afterwards. The last argument is true when the map was
        // opened without a mission.
        val originalMissionId = Build.VERSION.SDK_INT.let {
            if (it >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra(
                    EXTRA_MISSION_ID,
                    MissionId::class.java
                )
            } else {
                @Suppress("DEPRECATION")
                intent.getSerializableExtra(EXTRA_MISSION_ID).let {
                    return@let if (it is MissionId) it else null
                }
            }
        }
        val intent = MissionActivity.intent(
            this,
            state.id,
            false,
            originalMissionId == null
        )
        showMissionAction.launch(intent)
    }

    private fun onMissionFavoriteClick(value: Boolean) {
        viewModel.setMissionFavorite(value)
    }

    private fun onFilter() {
        selectFilterTypeAction.launch(SelectMapFilterDialog())
    }

    private fun onRemoveFilter() {
        viewModel.clearFilters()
    }

    private fun onAddObservation() {
        val intent = SelectSpeciesActivity.createObservationIntent(
            this,
            SelectSpeciesActivity.UsageContext.OBSERVATION,
            viewModel.activeMissionSpecies
        )
        createObservationAction.launch(intent)
    }

    /**
     * Always asks for location to be enabled first; enableGpsForTracklogAction then decides
     * between the start choice and a new tracklog.
     */
    private fun onStartTracklog(isServiceRequest: Boolean) {
        val intent = EnableLocationActivity.intent(this)
        enableGpsForTracklogAction.launch(intent)
    }

    private fun onStopTracklog() {
        selectStopTracklogActionAction.launch(SelectStopTracklogActionDialog())
    }

    /**
     * Passing null clears the selected sector, which hides the sector info on the next state.
     */
    private fun onCloseOccurrenceSectorInfo() {
        viewModel.selectOccurrenceSector(null)
    }

    /**
     * Lists the sector's occurrences for the active mission species; the view model is told when
     * the list returns OK.
     */
    private fun onOccurrencesClick(id: OccurrenceSectorId) {
        val intent = SectorOccurrencesActivity.intent(this, id, viewModel.activeMissionSpecies)
        showSectorOccurrencesAction.launch(intent)
    }

    private fun onStatisticsClick(id: OccurrenceSectorId) {
        startActivity(SectorStatisticsActivity.intent(this, id))
    }

    private fun onCloseKnownLocationInfo() {
        viewModel.selectKnownLocation(null)
    }

    /**
     * A null info means the editor was left without a new position; the view model gets it either
     * way to end position editing.
     */
    private fun onStopLocationEditor(info: LocationInfo?) {
        viewModel.stopChangePosition(info)
    }

    private fun onCloseNeophyteOccurrenceInfo() {
        // The cast fixes which selectNeophyteReportOccurrence overload a bare null resolves to,
        // since the other calls pass a map state type or a NeophyteReportOccurrence.
        viewModel.selectNeophyteReportOccurrence(null as NeophyteReportOccurrence?)
    }

    /**
     * Closes the panel, then opens the observation create screen for the given species at the
     * occurrence's coordinates. The location source is MAP and its timestamp is the current time.
     */
    private fun onAddNeophyteOccurrence(occurrence: NeophyteReportOccurrence, species: Species) {
        binding.occurrenceInfo.close()
        val location = LocationInfo(
            occurrence.location.latitude, occurrence.location.longitude,
            10f,
            Date(),
            LocationSource.MAP
        )
        val intent = ObservationActivity.getCreateIntent(
            this, species, null, Date(), location, emptyList(), false
        )
        createNeophyteOccurrenceAction.launch(intent)
    }

    private fun onMoveToNeophyteOccurrence(occurrence: NeophyteReportOccurrence) {
        viewModel.selectNeophyteReportOccurrence(occurrence)
    }

    /**
     * Moves the camera only when a different occurrence is selected. The move is posted so the
     * panel has been laid out and its height is current. The target area is the map below the
     * panel; for example, a 1080x1600 map with a 500 px panel gives Rect(0, 500, 1080, 1600).
     */
    private fun scrollToNeophyteReportOccurrence(state: MapViewModel.State.NeophyteReportOccurrenceInfo?) {
        if (state != null && state.occurrence != binding.occurrenceInfo.occurrenceInfo?.occurrence) {
            binding.root.post {
                val visibleSize = mapFragment.view?.let { Size(it.width, it.height) }
                if (visibleSize != null) {
                    val editorHeight = binding.occurrenceInfo.height
                    val area = Rect(0, editorHeight, visibleSize.width, visibleSize.height)
                    map.moveToLocationInArea(
                        state.occurrence.location.toLatLng(), visibleSize, area
                    )
                }
            }
        }
    }

    /**
     * The change-position hint needs the menu item's view, which exists only when the item sits in
     * the action bar. The observation hint takes precedence over the survey hint, and the layers
     * hint is always added. Each string key names one showcase entry.
     */
    private fun showUsageHints(state: MapViewModel.State.Ready) {
        val showcase = ShowcaseSequence(this)
        val changePosition = findViewById<View?>(R.id.change_position)
        if (changePosition != null) {
            if (state.canMoveToActiveObservation) {
                showcase.addShowcase(
                    "change_observation_position",
                    changePosition,
                    R.string.map_change_position_hint_title,
                    R.string.map_change_observation_position_hint_text
                )
            } else if (state.canMoveToActiveSurvey) {
                showcase.addShowcase(
                    "change_survey_position",
                    changePosition,
                    R.string.map_change_position_hint_title,
                    R.string.map_change_survey_position_hint_text
                )
            }
        }
        showcase.addShowcase(
            "select_layers",
            toolbarFragment.layersView,
            R.string.map_select_layers_hint_title,
            R.string.map_select_layers_hint_text
        )
        showcase.show()
    }

    companion object {
        private val TAG = MapActivity::class.simpleName

        private const val EXTRA_OBSERVATION = "observation"
        private const val EXTRA_SURVEY = "survey"
        private const val EXTRA_MISSION_ID = "missionId"

        /**
         * Plain launch with no extras, so the view model starts without an active observation,
         * survey or mission.
         */
        fun intent(context: Context): Intent {
            return Intent(context, MapActivity::class.java)
        }

        @JvmStatic
        fun intent(context: Context, observation: Observation?): Intent {
            val intent = Intent(context, MapActivity::class.java)
            intent.putExtra(EXTRA_OBSERVATION, observation)
            return intent
        }

        @JvmStatic
        fun intent(context: Context, survey: Survey): Intent {
            val intent = Intent(context, MapActivity::class.java)
            intent.putExtra(EXTRA_SURVEY, survey)
            return intent
        }

        fun intent(context: Context, mission: MissionId): Intent {
            val intent = Intent(context, MapActivity::class.java)
            intent.putExtra(EXTRA_MISSION_ID, mission)
            return intent
        }

        @JvmStatic
        fun observation(intent: Intent): Observation? {
            return Build.VERSION.SDK_INT.let {
                if (it >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getSerializableExtra(
                        EXTRA_OBSERVATION,
                        Observation::class.java
                    )
                } else {
                    @Suppress("DEPRECATION")
                    intent.getSerializableExtra(EXTRA_OBSERVATION).let {
                        return@let if (it is Observation) it else null
                    }
                }
            }
        }

        @JvmStatic
        fun survey(intent: Intent): Survey? {
            return Build.VERSION.SDK_INT.let {
                if (it >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getSerializableExtra(
                        EXTRA_SURVEY,
                        Survey::class.java
                    )
                } else {
                    @Suppress("DEPRECATION")
                    intent.getSerializableExtra(EXTRA_SURVEY).let {
                        return@let if (it is Survey) it else null
                    }
                }
            }
        }
    }

    // Drawing order on the map; later entries get a higher z-index and are drawn on top
    private enum class ZIndex {
        /**
         * Lowest entry: mission overlays draw beneath every other layer.
         */
        OVERLAY,

        OCCURRENCE_SQUARE,
        PRESENCE_SQUARE,

        TRACKLOG,
        ACTIVE_TRACKLOG,

        GRID,

        PERIMETER,
        SAMPLING_AREA,

        NEOPHYTE_SUMMARY,
        NEOPHYTE_SUMMARY_LOADING,
        NEOPHYTE_OCCURRENCE,
        SELECTED_NEOPHYTE_OCCURRENCE,
        KNOWN_LOCATION,
        SELECTED_KNOWN_LOCATION,

        /**
         * Cluster markers sit below the single selected square and every individual mission,
         * survey and observation marker.
         */
        MISSION_CLUSTER,
        OBSERVATION_CLUSTER,

        /**
         * A selected occurrence square is lifted far above the unselected squares at the bottom,
         * so its outline stays visible above clusters and neophyte layers.
         */
        SELECTED_OCCURRENCE_SQUARE,
        MISSION,
        SELECTED_MISSION,
        SURVEY,
        OBSERVATION,
        ACTIVE_SURVEY,
        ACTIVE_OBSERVATION;

        /**
         * The index is ordinal + 1, so every layer is above the default z-index of 0: OVERLAY is
         * 1.0 and ACTIVE_OBSERVATION is 23.0. Reordering the entries changes the drawing order.
         */
        val index
            get() = (ordinal + 1).toFloat()
    }
}
