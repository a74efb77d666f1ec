/*
 * Checks MissionFilter.match against the overviews of five missions built from JSON and saved
 * through the domain service, four of them with a saved report and one marked as a favourite. Each
 * assertion lists the ids of the overviews a filter keeps, in the order missionOverviews returns
 * them, so the expected lists also depend on that order.
 */
package ch.elvinix.florapp.domain.model.missions

import ch.elvinix.florapp.AppTest
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.data.json.MissionJson
import ch.elvinix.florapp.domain.model.PersonId
import ch.elvinix.florapp.domain.model.SpeciesId
import java.util.Date
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class MissionFilterTest : AppTest() {

    /**
     * Every criterion must hold (a mission without species or topics never passes those), while the report flags
     * select missions that have any of them.
     */
    @Test
    fun match() {
        val service = DependencyProvider.domainService(RuntimeEnvironment.getApplication())
        // Builds a mission from its JSON with a species lookup and saves it, so it shows up in
        // missionOverviews.
        fun mission(id: Int, keys: String) = MissionJson.mission(
            JSONObject("""{"id":$id,"version":"1","name":"Mission $id","protocol":null,$keys}"""),
            { service.species(it) }).also(service::saveMission)
        // Every report is marked COMPLETED. problemOccurred is false for a completed one and left
        // null otherwise, which leaves the report unanswered.
        fun report(mission: Mission, completed: Boolean, uploaded: Boolean) =
            MissionReport(mission, PersonId(1), Date()).apply {
                degreeOfCompletion = DegreeOfCompletion.COMPLETED
                problemOccurred = if (completed) false else null
                this.uploaded = uploaded
            }.also(service::saveMissionReport)

        mission(1, """"type":"Station monitoring","species":1,"topics":[1],"status":"available"""")
        mission(2, """"type":"Flash inventory","missionType":"flashInventory","topics":[2],"progress":"advanced"""")
        report(mission(3, """"type":"Station monitoring","species":3,"status":"completed""""), completed = true, uploaded = false)
        report(mission(4, """"type":"Population check","species":1,"topics":[1,2]"""), completed = false, uploaded = false)
        report(mission(5, """"type":"Population check","topics":[2]"""), completed = true, uploaded = true)
        service.addMissionToFavorites(MissionId(2))
        val overviews = service.missionOverviews()
        // The favourite lookup is the service's own, so only mission 2, added above, counts as a
        // favourite.
        fun ids(filter: MissionFilter) = overviews.filter { filter.match(it, service::isMissionFavorite) }.map { it.id.value }

        // Only missions 1 and 2 get an orange or a green marker.
        assertEquals(listOf(1, 2), ids(MissionFilter(markerColor = setOf(MissionMarkerColor.ORANGE, MissionMarkerColor.GREEN))))
        // Species 1 is set only on missions 1 and 4.
        assertEquals(listOf(1, 4), ids(MissionFilter(targetSpecies = setOf(SpeciesId(1)))))
        assertEquals(listOf(2, 4, 5), ids(MissionFilter(topics = setOf(TopicId(2)))))
        // overviews[1] is mission 2, the only mission of type "Flash inventory".
        assertEquals(listOf(2), ids(MissionFilter(missionTypes = setOf(overviews[1].typeId))))
        assertEquals(listOf(1, 3, 4, 5), ids(MissionFilter(favorite = false)))
        // Both criteria must hold: mission 4 also has topic 1, but its marker is not orange.
        assertEquals(listOf(1), ids(MissionFilter(markerColor = setOf(MissionMarkerColor.ORANGE), topics = setOf(TopicId(1)))))
        // Mission 3 has a completed report that is not uploaded, and mission 4 an unanswered one.
        // Mission 5's report is answered and uploaded, so it matches neither flag.
        assertEquals(listOf(3, 4), ids(MissionFilter(hasMissingReport = true, hasPendingUpload = true)))
        // Missions 1 and 2 have no report and do not pass. Mission 5 is the only one whose report
        // has no pending upload.
        assertEquals(listOf(5), ids(MissionFilter(hasPendingUpload = false)))
    }
}
