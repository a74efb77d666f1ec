package ch.elvinix.florapp.ui.activity.missions

import ch.elvinix.florapp.domain.model.missions.MissionGroupId
import ch.elvinix.florapp.domain.model.missions.MissionId
import ch.elvinix.florapp.domain.model.missions.TopicId
import java.io.Serializable

/**
 * Chooses which missions a list shows: one group, one topic, an explicit ID set, or all missions.
 */
sealed class MissionsSource : Serializable {
    class MissionGroup(val missionGroupId: MissionGroupId) : MissionsSource()
    class Topic(val topicId: TopicId) : MissionsSource()
    class MissionIds(val missionIds: Set<MissionId>) : MissionsSource()
    object AllMissions : MissionsSource()
}
