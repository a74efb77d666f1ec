/*
 * Describes which missions a screen shows and turns that choice into a list by filtering all
 * missions. Because it is Serializable, a value can travel in a Bundle or Intent extra, as long as
 * the ids it holds also serialize.
 */
package ch.elvinix.florapp.ui.activity.missions

import ch.elvinix.florapp.domain.DomainService
import ch.elvinix.florapp.domain.model.missions.MissionGroupId
import ch.elvinix.florapp.domain.model.missions.MissionId
import ch.elvinix.florapp.domain.model.missions.MissionOverview
import ch.elvinix.florapp.domain.model.missions.TopicId
import java.io.Serializable

sealed class MissionsSource : Serializable {
    class MissionGroup(val missionGroupId: MissionGroupId) : MissionsSource()
    class Topic(val topicId: TopicId) : MissionsSource()
    class MissionIds(val missionIds: Set<MissionId>) : MissionsSource()
    object AllMissions : MissionsSource()

    /** The missions of this source among all missions. */
    fun missions(service: DomainService, all: List<MissionOverview>): List<MissionOverview> = when (this) {
        /**
         * AllMissions returns the given list itself. The other cases call the matching
         * DomainService overload, and the sealed type keeps this when exhaustive without an else.
         */
        AllMissions -> all
        is MissionGroup -> service.missionOverviews(missionGroupId, all)
        is Topic -> service.missionOverviews(topicId, all)
        is MissionIds -> service.missionOverviews(missionIds, all)
    }
}
