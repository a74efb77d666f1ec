/*
 * Checks the marker colour in mission overviews and the status on the mission screen. The missions
 * are built from JSON with type "T", and reports are dated a given number of whole days back.
 * Every call to color reads a fresh overview list, so reports saved in between take effect.
 */
package ch.elvinix.florapp.domain.model.missions

import android.view.View
import android.widget.TextView
import ch.elvinix.florapp.AppTest
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.data.json.MissionJson
import ch.elvinix.florapp.domain.model.PersonId
import ch.elvinix.florapp.ui.activity.mission.MissionActivity
import java.util.Date
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

class MissionOverviewTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()
    private val service get() = DependencyProvider.domainService(app)

    private fun mission(id: Int, keys: String) = MissionJson.mission(
        JSONObject("""{"id":$id,"version":"1","name":"Mission $id","type":"T","protocol":null,$keys}"""),
        { service.species(it) }).also(service::saveMission)

    private fun report(mission: Mission, daysAgo: Int, degree: DegreeOfCompletion) =
        MissionReport(mission, PersonId(1), Date(System.currentTimeMillis() - daysAgo * 86_400_000L)).apply {
            degreeOfCompletion = degree
            problemOccurred = false
        }.also(service::saveMissionReport)

    /**
     * Fails unless exactly one overview has this id.
     */
    private fun color(id: Int) = service.missionOverviews().single { it.id.value == id }.markerColor

    /**
     * A flash inventory's marker, or one the mission says so for, shows its progress; other markers show the status
     * the newest local report gives the mission, which a completed or archived mission keeps.
     */
    @Test
    fun markerColor() {
        mission(1, """"progress":"advanced","missionType":"flashInventory"""")
        mission(2, """"progress":"started","markerColorSource":"progress"""")
        val available = mission(3, """"status":"available","progress":"advanced"""")
        val completed = mission(4, """"status":"completed"""")
        mission(5, """"status":"archived"""")
        // Mission 1 is a flash inventory with advanced progress, giving green. Mission 2 asks for
        // a progress colour, and started gives yellow. Mission 3 shows its available status as
        // orange, ignoring its advanced progress. Completed gives dark green, and archived gives
        // no marker.
        assertEquals(listOf(MissionMarkerColor.GREEN, MissionMarkerColor.YELLOW, MissionMarkerColor.ORANGE,
            MissionMarkerColor.DARK_GREEN, null), (1..5).map(::color))

        report(available, 2, DegreeOfCompletion.COMPLETED)
        report(available, 1, DegreeOfCompletion.PARTIALLY_COMPLETED_WILL_NOT_RETURN)
        report(completed, 1, DegreeOfCompletion.NOT_COMPLETED)
        // Mission 3's newest report, from one day ago (partially completed, will not return),
        // outweighs the older completed one and gives yellow. Mission 4 keeps dark green despite
        // its not-completed report.
        assertEquals(listOf(MissionMarkerColor.YELLOW, MissionMarkerColor.DARK_GREEN), listOf(color(3), color(4)))
    }

    /** The mission screen's status follows the newest report, as the marker does. */
    @Test
    fun statusOnMissionScreen() {
        val available = mission(3, """"status":"available"""")
        report(available, 2, DegreeOfCompletion.COMPLETED)
        report(available, 1, DegreeOfCompletion.PARTIALLY_COMPLETED_WILL_RETURN)
        val screen = Robolectric.buildActivity(MissionActivity::class.java, MissionActivity.intent(app, MissionId(3)))
            .setup().get()
        // The container becomes visible once the screen has loaded the mission, so the status text
        // is read only after that.
        waitFor("the mission") { screen.findViewById<View>(R.id.container).visibility == View.VISIBLE }
        assertEquals("Status: Partially completed, somebody responsible",
            screen.findViewById<TextView>(R.id.status).text.toString())
        // The newest report is partially completed, will return; the marker shows green for it.
        assertEquals(MissionMarkerColor.GREEN, color(3))
    }
}
