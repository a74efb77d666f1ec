package ch.elvinix.florapp.ui.activity.mission

import android.app.Application
import android.text.Spanned

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope

import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.domain.model.missions.Mission
import ch.elvinix.florapp.domain.model.missions.MissionId
import ch.elvinix.florapp.domain.model.missions.MissionProgress
import ch.elvinix.florapp.domain.model.missions.MissionReport
import ch.elvinix.florapp.domain.model.missions.MissionStatus
import ch.elvinix.florapp.net.request.DownloadMissionRequest
import ch.elvinix.florapp.net.request.exception.ForbiddenException
import ch.elvinix.florapp.net.request.exception.NotFoundException
import ch.elvinix.florapp.net.request.exception.UnauthorizedException
import ch.elvinix.florapp.util.NetworkUtils
import ch.elvinix.florapp.util.SpannableBuilder
import ch.elvinix.florapp.util.Strings
import ch.elvinix.florapp.util.extension.application
import ch.elvinix.florapp.util.extension.dateOnly
import ch.elvinix.florapp.util.extension.formatCompact
import ch.elvinix.florapp.util.livedata.NonNullLiveData
import ch.elvinix.florapp.util.livedata.NonNullMutableLiveData

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MissionViewModel(application: Application,
                       private val savedState: SavedStateHandle,
                       private val requiredMissionId: MissionId?,
                       private val infoOnly: Boolean) : AndroidViewModel(application) {
    sealed class State {
        object Loading : State()

        class Ready(val title: String?,
                    val name: String?,
                    val area: String?,
                    val type: String?,
                    val speciesName: String?,
                    val speciesAltName: String?,
                    val missionId: String,
                    val stationId: String?,
                    val status: String,
                    val progress: String?,
                    val extra: String?,
                    val reports: List<ReportViewModel>,
                    val information: String?,
                    val protocol: String?,
                    val speciesList: List<String>,
                    val history: String?,
                    val warning: String?,
                    val favorite: Boolean,
                    val canFavorite: Boolean,
                    val canShowMap: Boolean,
                    val canStart: Boolean,
                    val canContinue: Boolean) : State()
    }

    sealed class Action {
        object None : Action()

        object Updating : Action()

        object Quit : Action()

        object Unauthorized : Action()

        class DownloadError(val message: Spanned, val error: String?) : Action()
    }

    /**
     * Plain class on purpose: equality is by reference, which missionReport() depends on to find
     * the matching MissionReport.
     */
    class ReportViewModel(val date: String,
                          val degreeOfCompletion: String?,
                          val stationState: String?,
                          val estimatedSize: String?,
                          val surface: String?,
                          val hasMissingReport: Boolean,
                          val hasPendingUpload: Boolean,
                          val canEdit: Boolean,
                          val canUpload: Boolean)

    private var favorite = false
    private var mission: Mission? = null
    private val _state = NonNullMutableLiveData<State>(State.Loading)
    private val _action = MutableLiveData<Action>()
    val state: NonNullLiveData<State> = _state
    val action: LiveData<Action> = _action
    private var missionReports = emptyList<MissionReport>()
    /**
     * Formats report dates as day.month.year, with a four-digit year.
     */
    private val dateFormatter = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())

    init {
        viewModelScope.launch(Dispatchers.Default) {
            if (requiredMissionId != null) {
                // A requested id that has no stored mission closes the screen.
                DependencyProvider.domainService(application).mission(requiredMissionId)?.also { mission ->
                    // Refresh from the server only on an unmetered connection, otherwise show the stored mission
                    if (NetworkUtils.isNetworkAvailable(application) &&
                        !NetworkUtils.isNetworkMetered(application)) {
                        loadStoredMission(mission)
                        downloadMission()
                    } else {
                        showMission(mission)
                    }
                } ?: run {
                    _action.postValue(Action.Quit)
                }
            } else {
                _action.postValue(Action.Quit)
            }
        }
    }

    /**
     * Kept in SavedStateHandle so the flag survives recreation of the view model. It is false
     * until something sets it.
     */
    var modified: Boolean
        get() = savedState["modified"] ?: false
        private set(value) {
            savedState["modified"] = value
        }

    val missionId: MissionId
        get() = mission?.id ?: requiredMissionId ?: MissionId(0)

    fun update() {
        // Uses setValue, so update() must be called on the main thread. The coroutine posts its
        // results.
        _action.value = Action.Updating
        viewModelScope.launch(Dispatchers.Default) {
            downloadMission()
        }
    }

    fun notifyLoginPerformed(success: Boolean) {
        if (success) {
            viewModelScope.launch(Dispatchers.Default) {
                downloadMission()
            }
        } else if (mission != null) {
            updateState()
        } else {
            // Login failed with nothing to show, so the screen is closed.
            _action.value = Action.Quit
        }
    }

    fun notifyReportEdited() {
        reloadReports()
    }

    fun notifyReportUploaded() {
        reloadReports()
    }

    fun notifyDownloadErrorShown() {
        // Once the error has been shown, the screen closes if there is no mission. Otherwise it
        // redisplays the mission it has.
        if (mission == null) {
            _action.value = Action.Quit
        } else {
            updateState()
        }
    }

    fun notifyMapModified() {
        modified = true
    }

    private fun reloadReports() {
        mission?.also { mission ->
            viewModelScope.launch(Dispatchers.Default) {
                missionReports = DependencyProvider.domainService(application).missionReports(mission)
                modified = true
                updateState()
            }
        }
    }

    fun missionReport(model: ReportViewModel): MissionReport? {
        // Matches by identity, because ReportViewModel is not a data class, so only an instance
        // from the current Ready state is found. Its index is then used in missionReports, which
        // relies on Ready.reports having been mapped from missionReports in the same order.
        return (_state.value as? State.Ready)?.reports?.indexOf(model)?.takeIf { it >= 0 }?.let(missionReports::get)
    }

    fun toggleFavorite() {
        viewModelScope.launch(Dispatchers.Default) {
            with(DependencyProvider.domainService(application)) {
                // Toggles from the cached flag loaded in showMission, then persists the new value.
                favorite = if (favorite) {
                    removeMissionFromFavorites(missionId)
                    false
                } else {
                    addMissionToFavorites(missionId)
                    true
                }
                modified = true
                updateState()
            }
        }
    }

    fun getReportOfToday(): MissionReport? {
        val today = Date().dateOnly

        // Returns the report dated today (date part only) if there is one. Otherwise it creates,
        // saves and prepends a new report, then posts a new state. It returns null when there is no
        // logged-in person or no mission.
        return missionReports.find { it.date?.dateOnly == today } ?: run {
            val personId = DependencyProvider.userManager(application).userInfo?.personId
            val mission = mission
            if (personId != null && mission != null) {
                val missionReport = MissionReport(mission, personId, Date())
                DependencyProvider.domainService(application).saveMissionReport(missionReport)
                modified = true
                missionReports = listOf(missionReport) + missionReports
                updateState()
                missionReport

            } else {
                null
            }
        }
    }

    /*
     * Private methods
     */

    private fun loadStoredMission(mission: Mission) {
        this.mission = mission
        DependencyProvider.domainService(application).apply {
            missionReports = missionReports(mission)
            favorite = isMissionFavorite(mission.id)
        }
    }

    private fun showMission(mission: Mission) {
        loadStoredMission(mission)
        // Clears a pending Updating action once a mission is displayed.
        _action.postValue(Action.None)
        updateState()
    }

    private fun downloadMission() {
        with(DependencyProvider.domainService(application)) {
            val credentialsProvider = DependencyProvider.credentialsProvider(application)
            // Captured once so the request and the later lookup use the same id, even though
            // showMission replaces the mission.
            val missionId = missionId
            try {
                DownloadMissionRequest(
                        { species(it) },
                        credentialsProvider)
                        .execute(missionId, mission?.public ?: false, mission?.version)
                        .also { result ->
                            when (result) {
                                is DownloadMissionRequest.Result.Downloaded -> {
                                    saveMission(result.mission)
                                    // Reads the mission back from the store after saving rather
                                    // than using result.mission. If the store returns null,
                                    // nothing is shown.
                                    mission(missionId)?.also(::showMission)
                                    modified = true
                                }

                                DownloadMissionRequest.Result.NotModified -> {
                                    // If no mission has been loaded yet, nothing is posted and the
                                    // state stays Loading.
                                    mission?.also(::showMission)
                                }
                            }
                        }
            } catch (ex: UnauthorizedException) {
                // Must stay ahead of the generic Exception catch, or a login prompt would turn
                // into a plain download error.
                _action.postValue(Action.Unauthorized)
            } catch (ex: Exception) {
                // A failure during the first load (state still Loading) falls back silently to the
                // stored mission. A failed refresh after that, or a failure with nothing stored,
                // reports the error instead.
                mission?.takeIf { _state.value is State.Loading }?.also(::showMission)
                ?: run {
                    showDownloadError(ex)
                }
            }
        }
    }

    /**
     * NotFound and Forbidden get fixed resource texts. Any other exception shows its own message,
     * which may be null.
     */
    private fun showDownloadError(ex: Exception) {
        _action.postValue(Action.DownloadError(
                message = SpannableBuilder().apply {
                    append(application.getString(R.string.mission_update_error))
                }.spannable,
                error = when (ex) {
                    is NotFoundException -> application.getString(R.string.mission_not_found)
                    is ForbiddenException -> application.getString(R.string.mission_forbidden)
                    else -> ex.localizedMessage ?: ex.message
                }))
    }

    private fun updateState() {
        mission?.also { mission ->
            val language = DependencyProvider.language
            val reports = missionReports
            _state.postValue(State.Ready(
                    title = application.getString(R.string.mission_title),
                    name = mission.name,
                    area = mission.area,
                    type = mission.typeName.name.item(language),
                    speciesName = mission.species?.name,
                    speciesAltName = mission.species?.altName,
                    missionId = mission.id.value.toInt().toString(),
                    stationId = mission.station?.value?.toInt()?.toString(),
                    status = Strings.missionStatus(
                            application,
                            reports.firstOrNull()?.degreeOfCompletion?.let {
                                mission.status.localStatus(it)
                            } ?: mission.status
                    ),
                    progress =
                    if (mission.progress != MissionProgress.UNDEFINED)
                        Strings.missionProgress(application, mission.progress)
                    else
                        null,
                    extra = mission.extra?.item(language),
                    reports = reports.map {
                        ReportViewModel(
                                date = synchronized(dateFormatter) { dateFormatter.format(it.date) },
                                degreeOfCompletion = it.degreeOfCompletion?.let {
                                    Strings.degreeOfCompletion(
                                            application,
                                            it
                                    )
                                },
                                stationState = it.stationState?.let {
                                    Strings.stationState(
                                            application,
                                            it
                                    )
                                },
                                estimatedSize = it.estimatedSize?.let {
                                    Strings.abundance(
                                            application,
                                            it
                                    )
                                },
                                surface = it.surface?.let { surface ->
                                    application.getString(R.string.mission_surface)
                                            .replace("{surface}", surface.toFloat().formatCompact("m²", true))
                                },
                                hasMissingReport = !it.completed,
                                hasPendingUpload = !it.uploaded && it.canUpload,
                                canEdit = true,
                                canUpload = it.canUpload
                        )
                    },
                    information = mission.information?.item(language),
                    protocol = mission.protocol?.item(language),
                    speciesList = mission.speciesList.map { it.name }.sorted(),
                    history = mission.history?.item(language),
                    warning =
                    if (mission.dangerousOrInaccessible)
                        application.getString(R.string.mission_dangerous_or_inaccessible)
                    else
                        null,
                    favorite = favorite,
                    canFavorite = !infoOnly,
                    canShowMap = !infoOnly,
                    canStart = mission.status != MissionStatus.ARCHIVED && missionReports.isEmpty() && !infoOnly,
                    canContinue = mission.status != MissionStatus.ARCHIVED && missionReports.isNotEmpty() && !infoOnly)
            )
        }
    }
}
