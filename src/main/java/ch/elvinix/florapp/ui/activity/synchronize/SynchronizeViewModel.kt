/*
 * Backs the synchronization screen. It loads the unsynchronized observations, limited to one
 * survey when a survey id is given, and the mission reports that are ready for upload. It keeps
 * one row model per item, with selection and error, and publishes State.Ready snapshots through
 * LiveData. Selection, errors, category and filter are stored in the SavedStateHandle, so init can
 * restore them after the process is recreated. Each user action is ignored unless internalState is
 * READY, and each ends in setReadyState, which recomputes the enable flags and writes the
 * observation state back. Observation uploads go to ObservationsUploaderService; mission reports
 * are uploaded here by a coroutine, one after another.
 */
package ch.elvinix.florapp.ui.activity.synchronize

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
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
import ch.elvinix.florapp.domain.model.SurveyId
import ch.elvinix.florapp.domain.model.SurveyReference
import ch.elvinix.florapp.domain.model.SynchronizationStatus
import ch.elvinix.florapp.domain.model.missions.MissionReport
import ch.elvinix.florapp.domain.model.missions.MissionReportId
import ch.elvinix.florapp.net.request.UploadMissionReportRequest
import ch.elvinix.florapp.net.request.exception.ConnectionUnavailableException
import ch.elvinix.florapp.net.request.exception.NotFoundException
import ch.elvinix.florapp.net.request.exception.ServerUnavailableException
import ch.elvinix.florapp.net.request.exception.UnauthorizedException
import ch.elvinix.florapp.net.service.ObservationsUploaderService
import ch.elvinix.florapp.ui.common.DisplayLogic
import ch.elvinix.florapp.util.ProgressInfo
import ch.elvinix.florapp.util.extension.application
import com.google.firebase.Firebase
import com.google.firebase.crashlytics.crashlytics
import java.nio.charset.Charset
import java.util.Date
import java.util.concurrent.CancellationException
import kotlin.comparisons.compareBy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * When surveyId is non-null, only observations whose survey has that id are loaded, mission
 * reports are never listed, and both survey filter buttons stay disabled.
 */
class SynchronizeViewModel(
    application: Application,
    private val savedState: SavedStateHandle,
    private val surveyId: SurveyId?) : AndroidViewModel(application) {

    /**
     * Mode is the transient status that goes with a Ready state: a row to flash, upload progress
     * on one row with a percentage, an error text, a missing login, or a cancel in progress.
     */
    sealed class Mode {
        class Normal(val flashObservation: ObservationId? = null,
                     val flashMissionReport: MissionReportId? = null) : Mode()
        class Progress(val observation: ObservationId? = null,
                       val missionReport: MissionReportId? = null,
                       val percent: Int) : Mode()
        class Error(val message: String) : Mode()
        object Unauthorized : Mode()
        object Cancelling : Mode()
    }

    /**
     * Loading is emitted only until the first load in init completes; Ready carries the lists and
     * every enable flag the screen needs.
     */
    sealed class State {
        object Loading : State()

        /**
         * observations and missionReports are the view model's own mutable lists, not copies, so
         * an emitted Ready shows later in-place changes to those lists.
         */
        data class Ready(val mode: Mode,
                         val observations: List<ObservationVM>,
                         val missionReports: List<MissionReportVM>,
                         val sortOrder: SortOrder,
                         val canInteract: Boolean,
                         val canSelectAll: Boolean,
                         val canUnselectAll: Boolean,
                         val canSort: Boolean,
                         val canUpload: Boolean,
                         val canCancel: Boolean,
                         val canFilterAllObservations: Boolean,
                         val canFilterIndividualObservations: Boolean,
                         val resetScrollPosition: Boolean) : State()

        object Finished : State()
    }

    /**
     * Its value is only assigned on the main thread here (init, the Main dispatcher blocks and UI
     * calls), as MutableLiveData.value requires.
     */
    internal val _state = MutableLiveData<State>()
    val state: LiveData<State> = _state

    /**
     * Read from and written to the SavedStateHandle under "modified"; false when nothing is
     * stored.
     */
    var modified: Boolean
        get() = savedState.get<Boolean>("modified") ?: false
        internal set(value) { savedState.set("modified", value) }

    /**
     * Rows are immutable: any change is made with copy() and the new row must replace the old one
     * in both allViewObservations and filteredViewObservations.
     */
    data class ObservationVM(
        val id: ObservationId,
        val name: String,
        val altName: String?,
        val originalSpecies: String?,
        val time: Date,
        val surveyName: String?,
        val certainty: Certainty,
        val status: SynchronizationStatus,
        val error: String?,
        val selectable: Boolean,
        val selected: Boolean,
        val species: Species)

    /**
     * Holds the domain MissionReport so it can be uploaded; uploaded, selectable and error change
     * through copy() after each request.
     */
    data class MissionReportVM(
        val name: String,
        val area: String?,
        val type: String,
        val species: String?,
        val date: Date?,
        val uploaded: Boolean,
        val error: String?,
        val selectable: Boolean,
        val selected: Boolean,
        val missionReport: MissionReport)

    // Keep all unsynchronized observations. Everything else is based on this and can be recalculated.
    internal val allObservations = HashMap<ObservationId, Observation>()
    /**
     * Keyed by observation id; filtering works from this map, and it is also what setReadyState
     * persists, so hidden rows keep their selection.
     */
    internal val allViewObservations = HashMap<ObservationId, ObservationVM>()
    /**
     * Rows currently shown, after the survey filter and the sort; each entry is the same instance
     * as the matching value in allViewObservations.
     */
    internal val filteredViewObservations = ArrayList<ObservationVM>()
    /**
     * Stays empty whenever surveyId is set.
     */
    private val missionReports = ArrayList<MissionReportVM>()

    /**
     * Chooses which list the selection counts, selectAll, upload and cancel act on.
     */
    enum class Category {
        OBSERVATIONS,
        MISSION_REPORTS
    }
    /**
     * Persisted so the active tab survives recreation; OBSERVATIONS when nothing is stored.
     */
    private var category: Category
        get() = savedState.get<Category>("category") ?: Category.OBSERVATIONS
        set(value) { savedState.set("category", value) }

    /**
     * When true, filterObservations keeps only rows whose surveyName is null, that is observations
     * with no survey.
     */
    private var individualObservationsOnly: Boolean
        get() = savedState.get<Boolean>("individualObservationsOnly") ?: false
        set(value) { savedState.set("individualObservationsOnly", value) }

    // Per-observation selection and error state, stored compactly in the SavedState.
    // Only ever read or modify the "observationsState" property.
    private class ObservationState(
        val id: ObservationId,
        val selected: Boolean,
        val error: String?)

    private var observationsState: List<ObservationState>
        get() {
            /**
             * With nothing stored, the empty string splits into one empty field, which has fewer
             * than three parts and is dropped, giving an empty list.
             */
            return String(savedState.get<ByteArray>("observationsState") ?: byteArrayOf(), Charset.defaultCharset()).split("\u0000").mapNotNull {
                it.split("\u0001").run {
                    if (size >= 3) ObservationState(ObservationId(get(0).toInt()), get(1).toInt() == 1, get(2).ifEmpty { null }) else null
                }
            }
        }
        set(value) {
            savedState.set("observationsState", value.joinToString("\u0000") { "${it.id.value}\u0001${if (it.selected) 1 else 0}\u0001${it.error ?: ""}" }.toByteArray(Charsets.UTF_8))
        }

    /**
     * Starts from the saved preference; sortObservations(SortOrder) writes every new choice back
     * to it.
     */
    private var sortOrder = Preferences.instance(application).observationsSortOrder

    /**
     * A non-null savedState is passed only by init, with the state restored from the
     * SavedStateHandle; with null, the current rows are the source, so a reload keeps the user's
     * choices.
     */
    private fun reloadObservations(savedState: List<ObservationState>?) {
        // Capture the selected and error states before reloading
        val observationsState = HashMap<ObservationId, ObservationState>()
        if (savedState != null) {
            savedState.forEach {
                observationsState[it.id] = it
            }
        } else {
            allViewObservations.values.forEach {
                observationsState[it.id] = ObservationState(it.id, it.selected, it.error)
            }
        }

        // The maps are cleared only after the capture, because with null savedState the capture
        // reads allViewObservations.
        allObservations.clear()
        allViewObservations.clear()

        loadObservations().forEach {
            // Observations without an id are skipped, since every map here is keyed by id.
            if (it.id != null) {
                allObservations[it.id!!] = it

                val obs = observationsState[it.id]

                // A bad location accuracy is always reported, and it takes the place of any stored
                // error.
                val error = if (!it.isLocationAccuracyOk) application.getString(R.string.synchronize_bad_accuracy) else null
                val selectable = !it.isSynchronizedWithPictures && error == null
                // An id with no stored entry, such as a newly created observation, starts
                // selected; a stored false stays false, and a row that is not selectable is never
                // selected.
                val selected = selectable && (obs?.selected ?: true)

                allViewObservations[it.id!!] = ObservationVM(
                    it.id!!, it.speciesName, it.species.altName, it.originalSpecies, it.time, surveyName(it.survey),
                    it.certainty, observationStatus(it), error ?: obs?.error,
                    selectable, selected, it.species
                )
            }
        }

        // Filtering rebuilds the list in HashMap order, so the sort has to run after it.
        filterObservations()
        sortObservations()
    }

    /**
     * Every report is rebuilt not uploaded, without error, selectable and selected; earlier
     * selection or errors on reports are not carried over.
     */
    private fun reloadMissionReports() {
        missionReports.clear()

        // Mission reports are only listed when the view is not restricted to a survey
        if (surveyId == null) {
            DependencyProvider.domainService(application).missionReportsReadyForUpload().forEach {
                if (it.id != null) {
                    missionReports.add(MissionReportVM(
                        it.mission.name, it.mission.area,
                        it.mission.typeName.name.item(DependencyProvider.language),
                        it.mission.species?.name, it.date, false, null,
                        true, true,
                        it
                    ))
                }
            }
        }
    }

    /**
     * With a survey id, observations without a survey never match, so they are excluded as well.
     */
    private fun loadObservations(): List<Observation> {
        val result = DependencyProvider.domainService(application).unsynchronizedObservations()
        return if (surveyId != null) {
            result.mapNotNull {
                if (it.survey?.id == surveyId) {
                    it
                } else {
                    null
                }
            }
        } else {
            result
        }
    }

    /**
     * surveyName returns null only for a null survey reference, so the filter test really asks
     * whether the observation belongs to a survey.
     */
    private fun filterObservations() {
        filteredViewObservations.clear()
        allViewObservations.values.forEach {
            if (it.surveyName == null || !individualObservationsOnly) {
                filteredViewObservations.add(it)
            }
        }
    }

    /**
     * BY_NAME sorts by name, and on equal names the newest comes first because the times are
     * negated. BY_CERTAINTY puts non-CERTAIN rows (key 0) before CERTAIN ones (key 1), then orders
     * by name and time. Any other order leaves the HashMap order as it is.
     */
    private fun sortObservations() {
        when (sortOrder) {
            SortOrder.BY_NAME -> filteredViewObservations.sortWith(compareBy({ it.name }, { -it.time.time }))
            SortOrder.BY_TIME -> filteredViewObservations.sortByDescending { it.time }
            SortOrder.BY_CERTAINTY -> filteredViewObservations.sortWith(compareBy({ if (it.certainty == Certainty.CERTAIN) 1 else 0 }, { it.name }, { -it.time.time }))
            else -> Unit
        }
    }

    /**
     * Only READY lets user actions through; LOADING also blocks a second update until the data is
     * reloaded.
     */
    internal var internalState = InternalState.LOADING

    /**
     * Not gated by internalState: the tab can be switched at any time, and the state is emitted
     * again for the new category.
     */
    fun setActiveCategory(category: Category) {
        this.category = category
        setReadyState(Mode.Normal())
    }

    /**
     * The counts cover only the active category and only visible rows. Example: 3 selectable rows
     * with 2 selected gives canSelectAll true, canUnselectAll false and canUpload true. With no
     * selectable rows, 0 == 0 makes canUnselectAll true while canUpload stays false.
     */
    internal fun setReadyState(mode: Mode, resetScrollPosition: Boolean = false) {
        val ready = internalState == InternalState.READY
        val showObservations = category == Category.OBSERVATIONS

        val selectable = when (showObservations) {
            true -> filteredViewObservations.count { it.selectable }
            else -> missionReports.count { it.selectable }
        }
        val selected = when (showObservations) {
            true -> filteredViewObservations.count { it.selectable && it.selected }
            else -> missionReports.count { it.selectable && it.selected }
        }
        // Persists every row, filtered out or not, each time a state is emitted, so the saved
        // state always matches the last emitted screen.
        observationsState = allViewObservations.map { ObservationState(it.value.id, it.value.selected, it.value.error) }

        _state.value = State.Ready(
            mode = mode,
            observations = filteredViewObservations,
            missionReports = missionReports,
            sortOrder = sortOrder,
            canInteract = ready,
            canSelectAll = ready && (selected < selectable),
            canUnselectAll = ready && (selected == selectable),
            canSort = ready && showObservations,
            canUpload = ready && (selected > 0),
            canCancel = internalState == InternalState.UPLOADING,
            canFilterAllObservations = ready && showObservations && surveyId == null && individualObservationsOnly,
            canFilterIndividualObservations = ready && showObservations && surveyId == null && !individualObservationsOnly,
            resetScrollPosition = resetScrollPosition
        )
    }

    /**
     * The scroll position is reset because the rows move around.
     */
    fun sortObservations(sortOrder: SortOrder) {
        if (internalState == InternalState.READY) {
            this.sortOrder = sortOrder
            Preferences.instance(application).observationsSortOrder = sortOrder
            sortObservations()
            setReadyState(Mode.Normal(), true)
        }
    }

    /**
     * The sort runs again because filterObservations rebuilds the list in unsorted map order.
     */
    fun filterObservations(individualObservationsOnly: Boolean) {
        if (internalState == InternalState.READY) {
            this.individualObservationsOnly = individualObservationsOnly
            filterObservations()
            sortObservations()
            setReadyState(Mode.Normal(), true)
        }
    }

    /**
     * Only visible rows are changed. selected is set even on rows that are not selectable; the
     * counts and the upload ids only look at rows that are also selectable, so those rows have no
     * effect.
     */
    fun selectAll() {
        if (internalState == InternalState.READY) {
            if (category == Category.OBSERVATIONS) {
                for (i in filteredViewObservations.indices) {
                    val vm = filteredViewObservations[i]
                    val newVm = vm.copy(selected = true)
                    allViewObservations[vm.id] = newVm
                    filteredViewObservations[i] = newVm
                }
            } else {
                for (i in missionReports.indices) {
                    missionReports[i] = missionReports[i].copy(selected = true)
                }
            }
            setReadyState(Mode.Normal())
        }
    }

    fun unselectAll() {
        if (internalState == InternalState.READY) {
            if (category == Category.OBSERVATIONS) {
                for (i in filteredViewObservations.indices) {
                    val vm = filteredViewObservations[i]
                    val newVm = vm.copy(selected = false)
                    allViewObservations[vm.id] = newVm
                    filteredViewObservations[i] = newVm
                }
            } else {
                for (i in missionReports.indices) {
                    missionReports[i] = missionReports[i].copy(selected = false)
                }
            }
            setReadyState(Mode.Normal())
        }
    }

    /**
     * An id that is not among the visible rows is ignored. A row that is not selectable keeps its
     * value, but the state is still emitted again.
     */
    fun selectObservation(id: ObservationId) {
        if (internalState == InternalState.READY) {
            val index = filteredViewObservations.indexOfFirst { it.id == id }
            if (index >= 0) {
                val vm = filteredViewObservations[index]
                if (vm.selectable) {
                    val newVm = vm.copy(selected = true)
                    allViewObservations[vm.id] = newVm
                    filteredViewObservations[index] = newVm
                }
                setReadyState(Mode.Normal())
            }
        }
    }

    /**
     * Unlike selectObservation, the selectable flag is not checked here.
     */
    fun unselectObservation(id: ObservationId) {
        if (internalState == InternalState.READY) {
            val index = filteredViewObservations.indexOfFirst { it.id == id }
            if (index >= 0) {
                val vm = filteredViewObservations[index]
                val newVm = vm.copy(selected = false)
                allViewObservations[vm.id] = newVm
                filteredViewObservations[index] = newVm
                setReadyState(Mode.Normal())
            }
        }
    }

    /**
     * The report is matched by its domain id, not by equality of the row, because the row passed
     * in may since have been replaced by a copy with different flags.
     */
    fun selectMissionReport(vm: MissionReportVM) {
        if (internalState == InternalState.READY) {
            val id = vm.missionReport.id
            val index = missionReports.indexOfFirst { it.missionReport.id == id }
            if (index >= 0) {
                val entity = missionReports[index]
                if (entity.selectable) {
                    missionReports[index] = entity.copy(selected = true)
                }
                setReadyState(Mode.Normal())
            }
        }
    }

    fun unselectMissionReport(vm: MissionReportVM) {
        if (internalState == InternalState.READY) {
            val id = vm.missionReport.id
            val index = missionReports.indexOfFirst { it.missionReport.id == id }
            if (index >= 0) {
                val entity = missionReports[index]
                if (entity.selectable) {
                    missionReports[index] = entity.copy(selected = false)
                }
                setReadyState(Mode.Normal())
            }
        }
    }

    /**
     * Only visible, selectable and selected rows are uploaded. No state is emitted here, so the
     * screen keeps its last Ready state until a progress or finish update arrives.
     */
    fun startUpload() {
        if (internalState == InternalState.READY) {
            internalState = InternalState.UPLOADING
            if (category == Category.OBSERVATIONS) {
                val ids = filteredViewObservations.mapNotNull { if (it.selectable && it.selected) it.id else null }
                ObservationsUploaderService.start(application, ids)
            } else {
                uploadMissionReports()
            }
        }
    }

    /**
     * The upload is stopped through the service or by cancelling the coroutine, depending on the
     * active category; the Cancelling mode disables everything, since canCancel is only true while
     * UPLOADING.
     */
    fun cancelUpload() {
        if (internalState == InternalState.UPLOADING) {
            internalState = InternalState.CANCELLING
            if (category == Category.OBSERVATIONS) {
                ObservationsUploaderService.cancel(application)
            } else {
                uploadMissionsJob?.cancel()
            }
            setReadyState(Mode.Cancelling)
        }
    }

    /**
     * Moves to LOADING before the reload on the IO dispatcher, so user actions are refused
     * meanwhile. The tab is switched to observations on Main, and the remaining steps are left to
     * the update helper; this method never sets the state back to READY itself.
     */
    fun updateObservations(observation: ObservationId) {
        if (internalState == InternalState.READY) {
            internalState = InternalState.LOADING

            viewModelScope.launch (Dispatchers.IO) {
                reloadObservations(null)
                withContext(Dispatchers.Main) {
                    category = Category.OBSERVATIONS
                    SynchronizeViewModelObservationUpdate(this@SynchronizeViewModel, observation).invoke()
                }
            }
        }
    }

    /**
     * Same sequence as updateObservations, but it reloads the mission reports and switches to
     * their tab.
     */
    fun updateMissionReports(missionReport: MissionReportId?) {
        if (internalState == InternalState.READY) {
            internalState = InternalState.LOADING

            viewModelScope.launch (Dispatchers.IO) {
                reloadMissionReports()
                withContext(Dispatchers.Main) {
                    category = Category.MISSION_REPORTS
                    SynchronizeViewModelMissionReportUpdate(this@SynchronizeViewModel, missionReport).invoke()
                }
            }
        }
    }

    /**
     * A blank survey name falls back to DisplayLogic, based on the survey type; any non-null
     * reference gives a non-null text.
     */
    private fun surveyName(reference: SurveyReference?): String? {
        return if (reference != null) {
            if (reference.name.isNotBlank()) {
                "${application.getString(R.string.observations_survey)} ${reference.name}"
            } else {
                DisplayLogic.surveyName(application, reference.type, reference.name)
            }
        } else {
            null
        }
    }

    /**
     * The order of the checks matters: an observation synchronized with its pictures is also
     * synchronized, so that case must be tested first.
     */
    internal fun observationStatus(observation: Observation): SynchronizationStatus {
        return when {
            observation.isSynchronizedWithPictures -> SynchronizationStatus.SYNCHRONIZED
            observation.isSynchronized -> SynchronizationStatus.PARTIALLY_SYNCHRONIZED
            else -> SynchronizationStatus.UNSYNCHRONIZED
        }
    }

    /**
     * Transitions in this class: LOADING to READY in init and when a mission upload finishes,
     * READY to UPLOADING in startUpload, UPLOADING to CANCELLING in cancelUpload, and READY to
     * LOADING in the update methods.
     */
    internal enum class InternalState {
        LOADING,
        READY,
        UPLOADING,
        CANCELLING
    }

    /**
     * Kept so that cancelUpload can cancel the mission report upload.
     */
    internal var uploadMissionsJob: Job? = null

    /**
     * Without a login it finishes at once with Unauthorized, which also returns to READY.
     * Otherwise the reports are uploaded one by one. The loop stops on a missing login, on
     * cancellation or on a connectivity error; any other failure is attached to that report and
     * the loop moves on to the next one.
     */
    private fun uploadMissionReports() {
        val userManager = DependencyProvider.userManager(application)
        if (!userManager.isAuthenticated) {
            uploadMissionFinished(Mode.Unauthorized)
        } else {
            uploadMissionsJob = viewModelScope.launch(Dispatchers.IO) {
                var state: Mode? = null

                // A snapshot taken when the job starts, so later changes to the selection do not
                // affect this run.
                val entities = missionReports.filter { it.selectable && it.selected }
                val progress = ProgressInfo(entities.size.toLong())

                val credentialsProvider = DependencyProvider.credentialsProvider(application)
                val domainService = DependencyProvider.domainService(application)
                run loop@{
                    entities.forEach {
                        // After cancelUpload this check stops the loop before the next request is
                        // sent.
                        if (isActive) {
                            // Progress is posted asynchronously before each request, so the
                            // percentage reflects the reports completed before this one.
                            launch(Dispatchers.Main) {
                                uploadMissionProgress(it, progress)
                            }

                            try {
                                UploadMissionReportRequest(credentialsProvider).execute(it.missionReport)

                                // The report is marked and saved locally before its row is
                                // updated, so it is not offered for upload again.
                                it.missionReport.uploaded = true
                                domainService.saveMissionReport(it.missionReport)

                                // NonCancellable makes sure the row is still updated on Main if
                                // the job is cancelled after the server has accepted the report.
                                withContext(Dispatchers.Main + NonCancellable) {
                                    val index = missionReports.indexOfFirst { entry -> entry.missionReport.id == it.missionReport.id }
                                    if (index >= 0) {
                                        // The row becomes non-selectable, so it no longer counts
                                        // toward the enable flags or the next upload.
                                        missionReports[index] = it.copy(uploaded = true, selectable = false)
                                    }
                                }

                                progress.update(1)
                            } catch (ex: UnauthorizedException) {
                                state = Mode.Unauthorized
                                return@loop
                            } catch (ex: CancellationException) {
                                state = Mode.Normal()
                                return@loop
                            } catch (ex: Exception) {
                                // Missing connection, server unavailable and not found end the
                                // whole run, because the requests for the remaining reports would
                                // be expected to fail the same way.
                                val connectivity = ex is ConnectionUnavailableException || ex is ServerUnavailableException || ex is NotFoundException

                                val message = ex.localizedMessage ?: ex.message ?: "Error"
                                // Combines the exception's toString() and its message, separated
                                // by a newline, for display on the row or in the error mode.
                                val error = "$ex:\n$message"

                                if (connectivity) {
                                    state = Mode.Error(error)
                                    return@loop
                                } else {
                                    withContext(Dispatchers.Main + NonCancellable) {
                                        val index = missionReports.indexOfFirst { entry -> entry.missionReport.id == it.missionReport.id }
                                        if (index >= 0) {
                                            missionReports[index] = it.copy(error = error)
                                        }
                                    }
                                }
                            }
                        } else {
                            return@loop
                        }
                    }
                }

                // Launched on viewModelScope rather than as a child of this job; a null state
                // means the run finished without a special mode.
                viewModelScope.launch(Dispatchers.Main) {
                    SynchronizeViewModelMissionUploadFinish(this@SynchronizeViewModel, state)()
                }
            }
        }
    }

    private fun uploadMissionProgress(vm: MissionReportVM, progress: ProgressInfo) {
        setReadyState(Mode.Progress(missionReport = vm.missionReport.id, percent = progress.percent))
    }

    /**
     * A null mode is shown as Normal.
     */
    private fun uploadMissionFinished(mode: Mode?) {
        internalState = InternalState.READY
        setReadyState(mode ?: Mode.Normal())
    }

    /**
     * Loading is emitted first. The saved observation state is then fed into the reload, so that
     * selection and errors survive the recreation of the process.
     */
    init {
        _state.value = State.Loading

        viewModelScope.launch(Dispatchers.IO) {
            reloadObservations(observationsState)
            reloadMissionReports()

            withContext(Dispatchers.Main) {
                // Switch the UI to the ready state once the initial data is loaded
                if (internalState == InternalState.LOADING) {
                    internalState = InternalState.READY
                }

                // Nothing is emitted from this point on until the observer is started on the next
                // line.
                setReadyState(Mode.Normal())

                // From here on the view model follows the uploader service's state.
                viewModelScope.launch { SynchronizeViewModelStateObserver(this@SynchronizeViewModel)() }
            }

            // Runs on the IO dispatcher after the Main block has returned, and logs the number of
            // rows that were loaded.
            Firebase.crashlytics.log("Synchronizable observations: ${allViewObservations.size}")
        }
    }
}
