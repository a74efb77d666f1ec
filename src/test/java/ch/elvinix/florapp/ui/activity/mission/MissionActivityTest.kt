/*
 * Robolectric tests that drive the mission screen like a user, through the shared MissionsUser
 * helpers, against the stub server. The first test updates the catalogue, opens mission 101 and
 * checks its texts. It then marks the mission as a favourite, refreshes it twice, opens the map,
 * and starts the mission until today's report shows in the list. The second test stores missions
 * 104 and 999 only locally, so no catalogue update is needed, then checks the error dialog each
 * refresh leads to. The stub server and the app's domain service are shared state that the steps
 * of each test read in order.
 */
package ch.elvinix.florapp.ui.activity.mission

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ch.elvinix.florapp.AppTest
import ch.elvinix.florapp.R
import ch.elvinix.florapp.StubServer
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.data.json.MissionJson
import ch.elvinix.florapp.domain.model.missions.MissionId
import ch.elvinix.florapp.ui.activity.map.MapActivity
import ch.elvinix.florapp.ui.activity.missionreport.MissionReportActivity
import ch.elvinix.florapp.ui.activity.missions.MissionsUser.closed
import ch.elvinix.florapp.ui.activity.missions.MissionsUser.home
import ch.elvinix.florapp.ui.activity.missions.MissionsUser.openCatalogue
import ch.elvinix.florapp.ui.activity.missions.MissionsUser.opened
import ch.elvinix.florapp.ui.activity.missions.MissionsUser.openMission
import ch.elvinix.florapp.ui.activity.missions.MissionsUser.press
import ch.elvinix.florapp.ui.activity.missions.MissionsUser.signIn
import ch.elvinix.florapp.ui.activity.missions.MissionsUser.started
import ch.elvinix.florapp.ui.activity.missions.MissionsUser.update
import ch.elvinix.florapp.ui.activity.observation.Screens.text
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class MissionActivityTest : AppTest() {

    /**
     * The version of the mission as stored locally, read through the domain service; the !! throws
     * if the mission was never stored.
     */
    private fun storedVersion(id: Int) = DependencyProvider.domainService(RuntimeEnvironment.getApplication())
        .mission(MissionId(id))!!.version

    private fun refresh(mission: MissionActivity) {
        shadowOf(mission).clickMenuItem(R.id.update)
        // A null dialog keeps the wait going, because null == false is false, so this only passes
        // once a dialog exists and is no longer showing.
        waitFor("the refresh") { ShadowDialog.getLatestDialog()?.isShowing == false }
    }

    /** A mission's details, favourite, refresh, map, start, and today's report in its list. */
    @Test
    fun oneMission() {
        // The catalogue must be updated from the stub server before mission 101 can be opened from
        // its list.
        val (missions, _) = openCatalogue(home())
        update(missions)
        val (mission, _) = openMission(missions, 101)

        assertEquals("Station check at the Aare bank", text(mission, R.id.name))
        assertEquals("Mission 101", text(mission, R.id.mission))
        assertEquals("Station 3001", text(mission, R.id.station))
        assertEquals("Status: Available", text(mission, R.id.status))
        assertEquals("Progress: Started", text(mission, R.id.progress))
        assertTrue(text(mission, R.id.protocol).startsWith("Count all flowering individuals"))

        // The wait reads the favourite flag from the domain service, not from the view, so it
        // passes only once the flag is stored.
        mission.findViewById<View>(R.id.favorite).performClick()
        waitFor("the favourite") {
            DependencyProvider.domainService(mission).isMissionFavorite(MissionId(101))
        }

        // Unchanged on the server (304), then a new version
        val version = storedVersion(101)
        // The server has nothing new (304), so the stored version must stay the same.
        refresh(mission)
        assertEquals(version, storedVersion(101))
        // The stub's bump endpoint answers with JSON holding the new version; the next refresh
        // must store exactly that string.
        val bumped = JSONObject(StubServer.call("/stub/missions/101/bump", "POST")).getString("version")
        refresh(mission)
        assertEquals(bumped, storedVersion(101))

        mission.findViewById<View>(R.id.show_map).performClick()
        val map = started(mission, MapActivity::class.java)
        assertEquals(MissionId(101), map.getSerializableExtra("missionId"))
        // A cancelled map brings the user back to the mission screen without starting anything.
        shadowOf(mission).receiveResult(map, Activity.RESULT_CANCELED, null)

        // Start: the map opens; once it closes, today's report opens
        mission.findViewById<View>(R.id.start_mission).performClick()
        val start = started(mission, MapActivity::class.java)
        shadowOf(mission).receiveResult(start, Activity.RESULT_CANCELED, null)
        // Only after the map from the start button returns does today's report open, with its hint
        // visible.
        val (report, reportIntent) = opened(mission, MissionReportActivity::class.java)
        assertEquals(View.VISIBLE, report.findViewById<View>(R.id.hint).visibility)
        report.onBackPressedDispatcher.onBackPressed()
        // Leaving the report asks for confirmation; the list then shows one report, so this choice
        // keeps the report.
        press(report.getString(R.string.cancel_mission_report_cancel))
        closed(report, mission, reportIntent)
        waitFor("the report in the list") {
            mission.findViewById<ViewGroup>(R.id.reports_container).childCount == 1
        }
        // With today's report present, start is replaced by continue.
        assertEquals(View.GONE, mission.findViewById<View>(R.id.start_mission).visibility)
        assertEquals(View.VISIBLE, mission.findViewById<View>(R.id.continue_mission).visibility)
    }

    /** Refreshing asks for a sign-in first; 403 and 404 answers show their own texts. */
    @Test
    fun refreshErrors() {
        val app = RuntimeEnvironment.getApplication()
        val service = DependencyProvider.domainService(app)
        // Minimal missions with a null protocol, saved straight to the local store, so the screen
        // can open ids the catalogue never delivered.
        for (id in listOf(104, 999)) {
            service.saveMission(MissionJson.mission(
                JSONObject("""{"id":$id,"version":"1","name":"Mission $id","type":"Station monitoring","protocol":null}"""),
                { service.species(it) }))
        }
        for ((id, text) in listOf(104 to R.string.mission_forbidden, 999 to R.string.mission_not_found)) {
            val mission = Robolectric.buildActivity(MissionActivity::class.java, MissionActivity.intent(app, MissionId(id)))
                .setup().get()
            waitFor("the mission") { mission.findViewById<View>(R.id.container).visibility == View.VISIBLE }
            shadowOf(mission).clickMenuItem(R.id.update)
            // Only the 104 pass signs in; the 999 pass comes second and relies on that sign-in, so
            // the order of the list matters.
            if (id == 104) signIn(mission)
            waitFor("the error") {
                // contains rather than equals, so the message may carry more text around the
                // expected string.
                ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(R.id.message)
                    ?.text?.contains(app.getString(text)) == true
            }
        }
    }
}
