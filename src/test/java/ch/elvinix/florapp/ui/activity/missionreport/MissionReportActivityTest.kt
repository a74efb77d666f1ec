/*
 * Robolectric tests for the mission report form, opened from a started mission or straight from a
 * stored report. The first test fills in today's report through list dialogs, then closes it and
 * uploads it from the row's menu. It checks what the stub server received, edits the report so
 * that it needs uploading again, and deletes it. Each step depends on the one before: the report
 * must exist before it can be uploaded, and it must be uploaded before an edit can flag it again.
 * Two further tests store a mission with its own report settings and a report, then check deletion
 * after an unsaved date change and which fields the form shows. The private helpers choose, type
 * and reportMenu drive the dialogs and the popup; uploadedReports reads the stub server's record
 * of uploads.
 */
package ch.elvinix.florapp.ui.activity.missionreport

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import ch.elvinix.florapp.AppTest
import ch.elvinix.florapp.R
import ch.elvinix.florapp.StubServer
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.data.json.MissionJson
import ch.elvinix.florapp.domain.model.PersonId
import ch.elvinix.florapp.domain.model.missions.MissionReport
import ch.elvinix.florapp.ui.activity.map.MapActivity
import ch.elvinix.florapp.ui.activity.mission.MissionActivity
import ch.elvinix.florapp.ui.activity.missions.MissionsUser.closed
import ch.elvinix.florapp.ui.activity.missions.MissionsUser.home
import ch.elvinix.florapp.ui.activity.missions.MissionsUser.openCatalogue
import ch.elvinix.florapp.ui.activity.missions.MissionsUser.openMission
import ch.elvinix.florapp.ui.activity.missions.MissionsUser.opened
import ch.elvinix.florapp.ui.activity.missions.MissionsUser.press
import ch.elvinix.florapp.ui.activity.missions.MissionsUser.started
import ch.elvinix.florapp.ui.activity.missions.MissionsUser.update
import ch.elvinix.florapp.ui.activity.observation.Screens.fields
import ch.elvinix.florapp.ui.activity.uploadmissionreport.UploadMissionReportActivity
import java.util.Calendar
import java.util.Date
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class MissionReportActivityTest : AppTest() {

    /** Taps the entry with [text] in the list dialog on screen. */
    private fun choose(text: String) {
        // Kept outside the lambda so that the list found while waiting can be clicked afterwards.
        var list: ListView? = null
        waitFor("a list with \"$text\"") {
            // Only a showing AlertDialog counts; an entry matches when its toString equals text
            // exactly.
            list = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.listView
            list?.let { l -> (0 until l.adapter.count).any { l.adapter.getItem(it).toString() == text } } == true
        }
        val l = list!!
        // Clicks the first matching position; the view argument is null because only the position
        // is used.
        l.performItemClick(null, (0 until l.adapter.count).first { l.adapter.getItem(it).toString() == text }, 0)
        // != true also passes when there is no dialog at all.
        waitFor("the choice") { ShadowDialog.getLatestDialog()?.isShowing != true }
    }

    /** Types [text] into the text dialog on screen and saves it. */
    private fun type(text: String) {
        var field: EditText? = null
        waitFor("a text field") {
            // Takes the first text field found in the showing dialog's window, through the shared
            // fields helper.
            field = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { fields(it).firstOrNull() }
            field != null
        }
        field!!.setText(text)
        // Pressing Save must close the dialog, which the next wait checks.
        press("Save")
        waitFor("the text") { ShadowDialog.getLatestDialog()?.isShowing != true }
    }

    /** The report row's menu, then its entry with [text]. */
    private fun reportMenu(mission: MissionActivity, text: String) {
        // Always the first row, so the tests assume a single report in the list.
        val row = mission.findViewById<ViewGroup>(R.id.reports_container).getChildAt(0)
        row.findViewById<View>(R.id.menu).performClick()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        // The popup's content is either the ListView itself or a group whose first child is the
        // list.
        val list = popup.contentView as? ListView ?: (popup.contentView as ViewGroup).getChildAt(0) as ListView
        // Unlike choose, there is no wait here; callers follow it with opened.
        list.performItemClick(null, (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == text }, 0)
    }

    /**
     * The stub lists uploads under "reports", each wrapping the report in "report"; a missing
     * array gives an empty list.
     */
    private fun uploadedReports() = JSONObject(StubServer.call("/stub/received")).optJSONArray("reports")
        ?.let { all -> (0 until all.length()).map { all.getJSONObject(it).getJSONObject("report") } }.orEmpty()

    /** Fill in today's report of a started mission, upload it, edit it, delete it. */
    @Test
    fun missionReport() {
        val (missions, _) = openCatalogue(home())
        update(missions)
        val (mission, _) = openMission(missions, 101)
        mission.findViewById<View>(R.id.start_mission).performClick()
        // Starting and cancelling the map is what makes the mission screen open today's report
        // next.
        shadowOf(mission).receiveResult(started(mission, MapActivity::class.java), Activity.RESULT_CANCELED, null)

        // Fill in: degree of completion, problem, the station's state and (mandatory while present) its size
        var (report, intent) = opened(mission, MissionReportActivity::class.java)
        report.findViewById<View>(R.id.degree_of_completion_group).performClick()
        choose("Completed")
        report.findViewById<View>(R.id.problem_group).performClick()
        choose("No")
        report.findViewById<View>(R.id.station_state_group).performClick()
        choose("Station present")
        report.findViewById<View>(R.id.estimated_size_group).performClick()
        // The label must match the adapter text exactly, including its dash.
        choose("11–25")
        report.onBackPressedDispatcher.onBackPressed()
        // The row showing "Completed" proves that closing the form kept the chosen values.
        closed(report, mission, intent)
        waitFor("the completed report") {
            mission.findViewById<ViewGroup>(R.id.reports_container).getChildAt(0)
                ?.findViewById<TextView>(R.id.degree_of_completion)?.text?.toString() == "Completed"
        }

        // Upload
        val before = uploadedReports().size
        // drop(before).single() fails unless exactly one new report reached the server.
        reportMenu(mission, "Upload report")
        val (upload, uploadIntent) = opened(mission, UploadMissionReportActivity::class.java)
        closed(upload, mission, uploadIntent)
        assertEquals(Activity.RESULT_OK, shadowOf(upload).resultCode)
        val sent = uploadedReports().drop(before).single()
        assertEquals(101, sent.getInt("mission"))
        // The server gets codes, not labels: "Completed" becomes "completed" and "Station present"
        // becomes "station-present".
        assertEquals("completed", sent.getString("degreeOfCompletion"))
        assertEquals("station-present", sent.getString("stationState"))
        waitFor("the uploaded report") {
            mission.findViewById<ViewGroup>(R.id.reports_container).getChildAt(0)
                .findViewById<View>(R.id.report_not_uploaded).visibility == View.GONE
        }

        // Edit: a comment makes it to be uploaded again
        reportMenu(mission, "Edit report")
        // Reassigns the var pair declared above, since destructuring cannot reassign.
        opened(mission, MissionReportActivity::class.java).let { report = it.first; intent = it.second }
        report.findViewById<View>(R.id.comment_group).performClick()
        type("Fence repaired")
        assertEquals("Fence repaired", report.findViewById<TextView>(R.id.comment).text.toString())
        report.onBackPressedDispatcher.onBackPressed()
        closed(report, mission, intent)
        // After the edit, the not-uploaded marker must show again.
        waitFor("the edited report") {
            mission.findViewById<ViewGroup>(R.id.reports_container).getChildAt(0)
                .findViewById<View>(R.id.report_not_uploaded).visibility == View.VISIBLE
        }

        // Delete
        reportMenu(mission, "Edit report")
        // Deleting is reached by opening the report again and using its menu, then confirming.
        opened(mission, MissionReportActivity::class.java).let { report = it.first; intent = it.second }
        shadowOf(report).clickMenuItem(R.id.delete)
        press("Delete")
        closed(report, mission, intent)
        waitFor("no report") { mission.findViewById<ViewGroup>(R.id.reports_container).childCount == 0 }
        // With no report left, the start button is back.
        assertEquals(View.VISIBLE, mission.findViewById<View>(R.id.start_mission).visibility)
    }

    /** A report whose date was changed on the form, and not saved, is deleted as it is stored. */
    @Test
    fun aReportWithAChangedDateIsDeletedAsStored() {
        val app = RuntimeEnvironment.getApplication()
        val service = DependencyProvider.domainService(app)
        val mission = MissionJson.mission(JSONObject("""{"id":103,"version":"1","name":"Population check","type":"T",
            "protocol":null,"report":{"type":"M","fields":{}}}"""), { service.species(it) }).also(service::saveMission)
        // A report for person 1 dated now; saving it gives it the id the intent needs.
        val report = MissionReport(mission, PersonId(1), Date()).also(service::saveMissionReport)
        val screen = Robolectric.buildActivity(MissionReportActivity::class.java,
            MissionReportActivity.intent(app, report.id!!)).setup().get()

        screen.findViewById<View>(R.id.date_group).performClick()
        var picker: DatePicker? = null
        waitFor("the date picker") {
            picker = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById(R.id.date)
            picker != null
        }
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1) }
        // Calendar.MONTH and DatePicker both count months from zero, so the value passes straight
        // through.
        picker!!.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH))
        // Save only closes the date dialog; the form itself is never saved before delete.
        press("Save")
        shadowOf(screen).clickMenuItem(R.id.delete)
        press("Delete")
        // Lets pending work finish before the store is checked.
        idle()
        // The report must be gone under its stored id even though the form showed another date.
        assertNull(service.missionReport(report.id!!))
    }

    /** The form shows the fields the mission asks for, hides the others, and shows them all on request. */
    @Test
    fun fieldVisibility() {
        val app = RuntimeEnvironment.getApplication()
        val service = DependencyProvider.domainService(app)
        // Field modes per field: station state and grid hidden, surface mandatory.
        val mission = MissionJson.mission(JSONObject("""{"id":103,"version":"1","name":"Population check","type":"T",
            "protocol":null,"report":{"type":"M","fields":{"stationState":"hidden","surface":"mandatory","grid":"hidden"}}}"""),
            { service.species(it) }).also(service::saveMission)
        val report = MissionReport(mission, PersonId(1), Date()).also(service::saveMissionReport)
        val screen = Robolectric.buildActivity(MissionReportActivity::class.java,
            MissionReportActivity.intent(app, report.id!!)).setup().get()
        fun shown(id: Int) = screen.findViewById<View>(id).visibility == View.VISIBLE

        // Expected visibility in list order: station state, surface, grid, hint.
        assertEquals(listOf(false, true, false, false), listOf(R.id.station_state_group, R.id.surface_group,
            R.id.grid_group, R.id.hint).map(::shown))
        // After show_all_fields, the hidden groups show as well; the hint is not checked again.
        shadowOf(screen).clickMenuItem(R.id.show_all_fields)
        assertEquals(listOf(true, true, true), listOf(R.id.station_state_group, R.id.surface_group, R.id.grid_group)
            .map(::shown))
    }
}
