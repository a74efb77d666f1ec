/*
 * Loads mission overviews for one source (all missions, a group, a topic or a set of ids), turns
 * them into display rows, and publishes one Ready state that combines groups, topics, filtered
 * missions and highlight positions. reload runs the domain queries on a background dispatcher,
 * stores the results on the main thread and then calls updateState. updateState applies the
 * structured MissionFilter and the free-text filter to the stored missions again without
 * reloading. The free-text filter and the set of modified mission ids are kept in the
 * SavedStateHandle, while the MissionFilter is only a plain field.
 */
package ch.elvinix.florapp.ui.activity.missions

import android.app.Application
import android.text.format.DateUtils

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope

import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.data.MissionOverlayManager
import ch.elvinix.florapp.data.MissionOverlayManager.Status.AVAILABLE
import ch.elvinix.florapp.data.MissionOverlayManager.Status.MISSING
import ch.elvinix.florapp.data.MissionOverlayManager.Status.NONE
import ch.elvinix.florapp.data.MissionOverlayManager.Status.PARTIALLY_AVAILABLE
import ch.elvinix.florapp.data.Preferences
import ch.elvinix.florapp.domain.model.missions.MissionFilter
import ch.elvinix.florapp.domain.model.missions.MissionGroup
import ch.elvinix.florapp.domain.model.missions.MissionGroupId
import ch.elvinix.florapp.domain.model.missions.MissionId
import ch.elvinix.florapp.domain.model.missions.MissionMarkerColor
import ch.elvinix.florapp.domain.model.missions.MissionOverview
import ch.elvinix.florapp.domain.model.missions.StationId
import ch.elvinix.florapp.domain.model.missions.Topic
import ch.elvinix.florapp.domain.model.missions.TopicId
import ch.elvinix.florapp.ui.activity.missions.MissionsSource.AllMissions
import ch.elvinix.florapp.ui.activity.missions.MissionsViewModel.State.Loading
import ch.elvinix.florapp.ui.activity.missions.MissionsViewModel.State.Ready
import ch.elvinix.florapp.util.Filter
import ch.elvinix.florapp.util.extension.application
import ch.elvinix.florapp.util.extension.diffSince
import ch.elvinix.florapp.util.livedata.NonNullLiveData
import ch.elvinix.florapp.util.livedata.NonNullMutableLiveData

import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MissionsViewModel(
  application: Application,
  private val savedState: SavedStateHandle,
  private val missionsSource: MissionsSource,
) : AndroidViewModel(application) {

  /**
   * Loading is only the initial value; every updateState call posts a new Ready built from the
   * fields the last finished reload stored.
   */
  sealed class State {
    object Loading : State()
    /**
     * hasMissions and showDownloadHint are always opposites, both taken from the unfiltered
     * missions, and the highlight indices point into groups, topics and the filtered missions
     * respectively.
     */
    class Ready(
      val hasMissions: Boolean,
      val showDownloadHint: Boolean,
      val subtitle: String?,
      val filter: String,
      val subset: String?,
      val additionalFilter: Boolean,
      val groups: List<MissionGroupVM>,
      val topics: List<MissionTopicGroupVM>,
      val missions: List<MissionVM>,
      val resetList: Boolean,
      val highlightGroupAtIndex: Int?,
      val highlightTopicAtIndex: Int?,
      val highlightMissionAtIndex: Int?,
      val canFilter: Boolean,
      val canUpdate: Boolean,
    ) : State()
  }

  /**
   * numberOfMissions holds text already formatted from string resources, not a count.
   */
  class MissionGroupVM(
    val id: MissionGroupId,
    val name: String,
    val numberOfMissions: String,
    val hasMissingReports: Boolean,
    val hasPendingUploads: Boolean,
    val favorite: Boolean,
  )

  class MissionTopicGroupVM(
    val id: TopicId,
    val name: String,
    val numberOfMissions: String,
    val hasMissingReports: Boolean,
    val hasPendingUploads: Boolean,
  )

  class MissionVM(
    val missionId: MissionId,
    val stationId: StationId?,
    val title: String,
    val area: String?,
    val type: String,
    val speciesName: String?,
    val speciesAltName: String?,
    val extra: String?,
    val missionStatus: MissionStatusViewModel,
    val overlayStatus: OverlayStatusViewModel,
    val color: MissionMarkerColor?,
    val favorite: Boolean,
  )

  /**
   * The declaration order here is not the list order; missionStatusSortCode decides how missions
   * are sorted.
   */
  enum class MissionStatusViewModel {
    COMPLETED, PENDING_UPLOAD, MISSING_REPORT, NOT_STARTED, COMPLETED_LONG_AGO
  }

  enum class OverlayStatusViewModel {
    NONE, MISSING, PARTIALLY_AVAILABLE, AVAILABLE
  }

  /**
   * filterText is computed once per loaded mission, so changing the free-text filter only runs the
   * match and not the text extraction.
   */
  private class MissionData(val mission: MissionOverview, val viewData: MissionVM) {
    val filterText = MissionFilter.filterText(mission)
  }

  /**
   * Only updateState writes this, through postValue.
   */
  private val _state: NonNullMutableLiveData<State> = NonNullMutableLiveData(Loading)
  val state: NonNullLiveData<State> = _state

  /**
   * Unlike filterText, this filter is not written to savedState.
   */
  private var filter = MissionFilter()
  private var group: MissionGroup? = null
  private var groups: List<MissionGroupVM> = emptyList()
  private var topic: Topic? = null
  private var topics: List<MissionTopicGroupVM> = emptyList()

  /**
   * These are the unfiltered, sorted missions of the last load, and their size is the total shown
   * by subset.
   */
  private var missions: List<MissionData> = emptyList()
  /**
   * Kept so that a new reload can cancel a load still in progress.
   */
  private var reloadJob: Job? = null
  /**
   * Ids reported by the notify methods are added and never removed here; each += reads the saved
   * set, builds a new set and stores it back.
   */
  var modifiedMissions: Set<MissionId>
    get() = savedState.get<Set<MissionId>>("modifiedMissions") ?: emptySet()
    private set(value) {
      savedState["modifiedMissions"] = value
    }

  /**
   * The state stays Loading until this first load has stored its results.
   */
  init { reload() }

  fun getFilter(): MissionFilter = filter

  /**
   * resetList tells the view to scroll the refreshed list back to its start.
   */
  fun notifyUpdate() {
    reload(resetList = true)
  }

  /**
   * The group to highlight is resolved only after the reload finishes; if it is no longer in the
   * list, no highlight is set.
   */
  fun notifyGroupShown(groupId: MissionGroupId, missionIds: Set<MissionId>) {
    modifiedMissions += missionIds
    reload(highlightGroupId = groupId)
  }

  fun notifyTopicShown(topicId: TopicId, missionIds: Set<MissionId>) {
    modifiedMissions += missionIds
    reload(highlightTopicId = topicId)
  }

  fun notifyMissionShown(missionId: MissionId) {
    modifiedMissions += missionId
    reload(highlightMissionId = missionId)
  }

  /**
   * Before the first Ready the text is only saved; the pending reload reads it back from
   * savedState when it builds its state.
   */
  fun updateFilter(filter: String) {
    filterText = filter
    if (state.value is Ready)
      updateState(true)
  }

  /**
   * Same rule as the text filter: it is applied at once only if a Ready state already exists.
   */
  fun updateFilter(filter: MissionFilter) {
    this.filter = filter
    if ((state.value is Ready))
      updateState(true)
  }

  /**
   * Returns an empty string when nothing has been saved, which subset treats as no text filter.
   */
  private var filterText: String
    get() = savedState.get<String>("filter") ?: ""
    set(value) {
      savedState["filter"] = value
    }

  private fun reload(
    // reset the mission list
    // we want to do that when the table has been updated
    // and we need the list to start at the top
    resetList: Boolean = false,
    // if present this is the interesting group we want to highlight in lists
    highlightGroupId: MissionGroupId? = null,
    // if present this is the interesting topic we want to highlight in lists
    highlightTopicId: TopicId? = null,
    // if present this is the interesting mission we want to highlight in lists
    highlightMissionId: MissionId? = null,
  ) {
    // Loading runs off the main thread, so every result reaches the view through postValue in
    // updateState. Each call replaces the previous load, and results are stored on the main thread.
    reloadJob?.cancel()
    // withContext checks for cancellation, so a load replaced by a newer one does not store its
    // results or post a state.
    reloadJob = viewModelScope.launch(Dispatchers.Default) {
      val missionOverviews = DependencyProvider.domainService(application).missionOverviews()
      // The group lookup gets the already loaded overviews instead of querying them again.
      val loadedGroup = if (missionsSource is MissionsSource.MissionGroup) {
        DependencyProvider.domainService(application)
          .missionGroup(missionsSource.missionGroupId, missionOverviews)
      } else null
      // Topic lookup happens only for a topic source; for every other source loadedTopic stays
      // null.
      val loadedTopic = if (missionsSource is MissionsSource.Topic) {
        DependencyProvider.domainService(application)
          .topic(missionsSource.topicId)
      } else null
      // Both calls return empty lists unless the source is AllMissions.
      val loadedGroups = loadGroups(missionOverviews)
      val loadedTopics = loadTopics(missionOverviews)
      val loadedMissions = loadMissions(missionOverviews)
      // All five fields are written on the main thread right before updateState reads them, so a
      // state never mixes two loads.
      withContext(Dispatchers.Main) {
        group = loadedGroup
        topic = loadedTopic
        groups = loadedGroups
        topics = loadedTopics
        missions = loadedMissions
        updateState(resetList, highlightGroupId, highlightTopicId, highlightMissionId)
      }
    }
  }

  private fun updateState(
    resetList: Boolean = false,
    // if present this is the interesting group we want to highlight in lists
    highlightGroupId: MissionGroupId? = null,
    // if present this is the interesting topic we want to highlight in lists
    highlightTopicId: TopicId? = null,
    // if present this is the interesting mission we want to highlight in lists
    highlightMissionId: MissionId? = null,
  ) {
    // The structured filter runs first, then the free-text filter on what remains.
    val filteredMissions = filterMissions(missions, filterText)
    // A highlight id that is absent gives indexOfFirst -1, which becomes null; canFilter is always
    // true, while canUpdate is true only for AllMissions.
    _state.postValue(
      Ready(
        missions.isNotEmpty(),
        missions.isEmpty(),
        when (missionsSource) {
          // Only the full list shows the last download time as its subtitle; a group or topic
          // shows its name, and a list of ids shows none.
          AllMissions -> lastDownload()
          is MissionsSource.MissionGroup -> group?.name
          is MissionsSource.Topic -> topic?.name?.item(DependencyProvider.language)
          is MissionsSource.MissionIds -> null
        },
        filterText,
        subset(filteredMissions.size),
        !filter.isEmpty,
        groups,
        topics,
        filteredMissions,
        resetList,
        highlightGroupId?.let { groups.indexOfFirst { it.id == highlightGroupId } }?.takeIf { it >= 0 },
        highlightTopicId?.let { topics.indexOfFirst { it.id == highlightTopicId } }?.takeIf { it >= 0 },
        highlightMissionId?.let { filteredMissions.indexOfFirst { it.missionId == highlightMissionId } }?.takeIf { it >= 0 },
        true,
        missionsSource is AllMissions,
      )
    )
  }

  /**
   * A count of 1 uses the singular string; any other count, 0 included, replaces {count}, so 3
   * gives the plural text with 3.
   */
  private fun loadGroups(missions: List<MissionOverview>): List<MissionGroupVM> =
    if (missionsSource !is AllMissions)
      emptyList()
    else
      DependencyProvider.domainService(application)
        .missionGroups(missions)
        .map {
          // Only the group whose id equals MissionGroupId.favorite is marked as favorite.
          MissionGroupVM(
            it.id,
            it.name,
            if (it.numberOfMissions == 1)
              application.getString(R.string.missions_one_mission)
            else
              application.getString(R.string.missions_many_missions)
                .replace("{count}", it.numberOfMissions.toString()),
            it.hasMissingReports,
            it.hasPendingUploads,
            it.id == MissionGroupId.favorite
          )
        }

  /**
   * Same count formatting as loadGroups, without a favorite flag.
   */
  private fun loadTopics(missions: List<MissionOverview>): List<MissionTopicGroupVM> =
    if (missionsSource !is AllMissions)
      emptyList()
    else
      DependencyProvider.domainService(application)
        .missionTopicGroups(missions)
        .map {
          MissionTopicGroupVM(
            it.id,
            it.name,
            if (it.numberOfMissions == 1)
              application.getString(R.string.missions_one_mission)
            else
              application.getString(R.string.missions_many_missions)
                .replace("{count}", it.numberOfMissions.toString()),
            it.hasMissingReports,
            it.hasPendingUploads,
          )
        }


  /**
   * The source decides which overviews become rows; the rows are sorted by status code, then by
   * title.
   */
  private fun loadMissions(missionOverviews: List<MissionOverview>): List<MissionData> {
    val missionOverlayManager = DependencyProvider.missionOverlayManager(application)
    val domainService = DependencyProvider.domainService(application)
    val missions = missionsSource.missions(domainService, missionOverviews)
    return missions.map {
      val mission = MissionVM(
        it.id,
        it.station,
        it.name,
        it.area,
        it.typeName,
        it.species?.name,
        it.species?.altName,
        it.extra,
        missionStatus(it),
        overlayStatus(missionOverlayManager, it),
        it.markerColor,
        domainService.isMissionFavorite(it.id)
      )
      // Keeping the overview next to its row lets filterMissions match on domain data and still
      // return rows.
      MissionData(it, mission)
    }.sortedWith(compareBy({ missionStatusSortCode(it.viewData) }, { it.viewData.title }))
  }

  private fun filterMissions(missions: List<MissionData>, filterText: String): List<MissionVM> {
    val domainService = DependencyProvider.domainService(application)
    val filteredMissions = missions
      .filter { filter.match(it.mission, domainService::isMissionFavorite) }
    // Matches against the precomputed filterText of each mission.
    return Filter.match(filteredMissions, filterText) { it.filterText }
      .map { it.viewData }
  }

  /**
   * Checks go from most to least advanced: completed and uploaded, completed, started, not
   * started.
   */
  private fun missionStatus(mission: MissionOverview): MissionStatusViewModel =
    if (mission.isCompletedAndUploaded) {
      val today = Date()
      // inWholeDays truncates, so a report 30 days and 20 hours old still counts as 30 and gives
      // COMPLETED, while one 31 days old gives COMPLETED_LONG_AGO unless a newer report exists.
      if (mission.reports.any { today.diffSince(it.date).inWholeDays <= 30 }) {
        MissionStatusViewModel.COMPLETED
      } else {
        MissionStatusViewModel.COMPLETED_LONG_AGO
      }
    } else if (mission.isCompleted) {
      MissionStatusViewModel.PENDING_UPLOAD
    } else if (mission.isStarted) {
      MissionStatusViewModel.MISSING_REPORT
    } else {
      MissionStatusViewModel.NOT_STARTED
    }

  /**
   * A one-to-one mapping, so the view model enum does not expose the overlay manager type.
   */
  private fun overlayStatus(missionOverlayManager: MissionOverlayManager, mission: MissionOverview): OverlayStatusViewModel =
    when (missionOverlayManager.status(mission.overlays)) {
      NONE -> OverlayStatusViewModel.NONE
      MISSING -> OverlayStatusViewModel.MISSING
      PARTIALLY_AVAILABLE -> OverlayStatusViewModel.PARTIALLY_AVAILABLE
      AVAILABLE -> OverlayStatusViewModel.AVAILABLE
    }

  /**
   * Missions still to do come after active ones: a favorite not started gets 3 and sorts before a
   * non-favorite not started at 4, and old completions come last at 5.
   */
  private fun missionStatusSortCode(mission: MissionVM): Int =
    when (mission.missionStatus) {
      MissionStatusViewModel.COMPLETED -> 0
      MissionStatusViewModel.PENDING_UPLOAD -> 1
      MissionStatusViewModel.MISSING_REPORT -> 2
      MissionStatusViewModel.NOT_STARTED -> if (mission.favorite) 3 else 4
      MissionStatusViewModel.COMPLETED_LONG_AGO -> 5
    }

  /**
   * Returns null when no download time has been stored.
   */
  private fun lastDownload(): String? {
    val update =
      Preferences.instance(application).lastMissionsDownloadTime
    return if (update != null) {
      // The relative span is shown with second resolution, and its first letter is lowercased so
      // it fits inside the update sentence.
      val updateText = DateUtils.getRelativeTimeSpanString(
        update.time,
        System.currentTimeMillis(),
        DateUtils.SECOND_IN_MILLIS
      )
      application.getString(R.string.missions_last_update)
        .replace("{date}", updateText.toString().replaceFirstChar { it.lowercase(Locale.getDefault()) })
    } else {
      null
    }
  }

  /**
   * Returns null when neither filter is set; otherwise, for example, 4 matches out of 20 missions
   * fill {count} with 4 and {total} with 20.
   */
  private fun subset(size: Int): String? =
    if (filterText == "" && filter.isEmpty)
      null
    else if (size == 1)
      /**
       * The singular text only needs the total, because its count is fixed at one.
       */
      application.getString(R.string.missions_one_mission_of)
        .replace("{total}", missions.size.toString())
    else
      application.getString(R.string.missions_many_missions_of)
        .replace("{count}", size.toString())
        .replace("{total}", missions.size.toString())

}
