/*
 * Drives the default-projects screen end to end under Robolectric, through real activities built
 * from the intents that each screen starts. Settings opens a sign-in first, and only after that
 * result returns does it start the default-projects screen. Each row is then set through choose.
 * It opens one project picker per tree level, can refresh that picker through the download screen,
 * and taps a project's select button. It then passes each picker's result back up the chain in
 * reverse order. Rows are rendered fresh from the adapter for every read, and waitFor polls while
 * background loading fills the lists.
 */
package ch.elvinix.florapp.ui.activity.projects

import android.app.Activity
import android.app.Activity.RESULT_OK
import android.view.View
import android.widget.ListView
import android.widget.TextView
import ch.elvinix.florapp.AppTest
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.ui.activity.defaultprojects.DefaultProjectsActivity
import ch.elvinix.florapp.ui.activity.oauthlogin.signIn
import ch.elvinix.florapp.ui.activity.settings.SettingsActivityTest.Companion.openSettings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ProjectsActivityTest : AppTest() {

    @Test
    fun refreshTheProjectListAndChooseDefaultProjectsPerSpeciesGroupAndForSurveys() {
        val settings = openSettings()

        // Default projects need a signed-in user: the sign-in comes first, then the screen opens.
        settings.findViewById<View>(R.id.default_projects).performClick()
        // nextStartedActivity consumes the login intent; receiveResult below answers that same
        // intent, so the two calls must stay paired and in this order.
        val login = shadowOf(settings).nextStartedActivity
        signIn(login, "hans")
        shadowOf(settings).receiveResult(login, RESULT_OK, null)
        // The project list on the device is out of date (empty here); the user refreshes it in the picker.
        DependencyProvider.domainService(settings).saveProjects(emptyList())
        val defaults = Robolectric.buildActivity(DefaultProjectsActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        val rows = defaults.findViewById<ListView>(R.id.list)
        waitFor("the default projects", stepMillis = 20, sleepMillis = 20) { rows.adapter.count > 0 }
        // The rows are read through R.id.category, which fixes the indexes used below: 1 is
        // vascular plants and 3 is surveys.
        assertEquals(listOf("Default project", "Vascular plants", "Mosses", "Surveys"), (0 until rows.adapter.count).map { rowText(rows, it, R.id.category) })

        choose(defaults, rows, 1, "Neophyte monitoring", refresh = true)
        waitFor("row 1 to show the project", stepMillis = 20, sleepMillis = 20) { rowText(rows, 1, R.id.project) == "Neophyte monitoring" }
        choose(defaults, rows, 3, "Neophyte monitoring")
        waitFor("row 3 to show the project", stepMillis = 20, sleepMillis = 20) { rowText(rows, 3, R.id.project) == "Neophyte monitoring" }
        // The user's own default project, picked down the tree, stores no override: the row shows the default again.
        choose(defaults, rows, 3, "Flora of the canton", "Field course Bern")
        waitFor("row 3 to show the default project", stepMillis = 20, sleepMillis = 20) { rowText(rows, 3, R.id.project) == "Default project" }
        // Changing row 3 leaves row 1's override in place, and row 2, never picked, still shows
        // the default.
        assertEquals("Neophyte monitoring", rowText(rows, 1, R.id.project))
        assertEquals("Default project", rowText(rows, 2, R.id.project))
    }

    /** Taps the row and picks the project at the end of [path] in the picker, going down the tree; refreshes the list first if asked. */
    private fun choose(defaults: Activity, rows: ListView, row: Int, vararg path: String, refresh: Boolean = false) {
        click(rows, row)
        // Each entry pairs a parent activity with the intent it started for a result; the list
        // grows by one per tree level and is walked backwards once the pick is made.
        val opened = mutableListOf(defaults to shadowOf(defaults).nextStartedActivityForResult)
        var picker: Activity = Robolectric.buildActivity(ProjectsActivity::class.java, opened.last().second.intent).setup().get()
        if (refresh) {
            waitFor("the projects", stepMillis = 20, sleepMillis = 20) { list(picker).adapter.count > 0 }
            // Only one row is expected here because the stored projects were emptied before this
            // picker opened.
            assertEquals(1, list(picker).adapter.count)
            shadowOf(picker).clickMenuItem(R.id.update)
            val downloadIntent = shadowOf(picker).nextStartedActivity
            val download = Robolectric.buildActivity(DownloadProjectsActivity::class.java, downloadIntent).setup().get()
            waitFor("the projects download to finish", stepMillis = 20, sleepMillis = 20) { download.isFinishing }
            // The download screen's own result code is forwarded, so the picker reacts to whatever
            // the download reported.
            shadowOf(picker).receiveResult(downloadIntent, shadowOf(download).resultCode, null)
        }
        // Every name but the last is a branch to open; with a one-name path the loop does nothing
        // and the pick happens in the first picker.
        for (name in path.dropLast(1)) {
            click(list(picker), indexOf(picker, name))
            opened += picker to shadowOf(picker).nextStartedActivityForResult
            picker = Robolectric.buildActivity(ProjectsActivity::class.java, opened.last().second.intent).setup().get()
        }
        // The pick goes through the row's select button because a row click, as in the loop above,
        // opens the next level instead.
        row(list(picker), indexOf(picker, path.last())).findViewById<View>(R.id.select).performClick()
        // Each screen hands the pick to the one that opened it, by its request code (all pickers share one intent).
        for ((parent, request) in opened.asReversed()) {
            // On the first pass picker is the deepest screen; each screen must have finished with
            // RESULT_OK before its result is delivered to its parent.
            assertEquals(RESULT_OK, shadowOf(picker).resultCode)
            shadowOf(parent).callOnActivityResult(request.requestCode, RESULT_OK, shadowOf(picker).resultIntent)
            // idle lets the parent handle the delivered result, and possibly set its own result,
            // before it becomes picker in the next round.
            idle()
            picker = parent
        }
    }

    private fun list(activity: Activity) = activity.findViewById<ListView>(R.id.list)

    private fun indexOf(picker: Activity, name: String): Int {
        val list = list(picker)
        // Rows can arrive after the picker opens, so this polls until some row's R.id.name
        // matches; first then returns the lowest matching position.
        waitFor("the project $name", stepMillis = 20, sleepMillis = 20) { (0 until list.adapter.count).any { rowText(list, it, R.id.name) == name } }
        return (0 until list.adapter.count).first { rowText(list, it, R.id.name) == name }
    }

    /**
     * A null convertView makes the adapter build a new row on every call, so reads never come from
     * a recycled, stale view.
     */
    private fun row(list: ListView, position: Int): View = list.adapter.getView(position, null, list)

    private fun rowText(list: ListView, position: Int, id: Int) = row(list, position).findViewById<TextView>(id).text.toString()

    private fun click(list: ListView, position: Int) {
        // This fires the list's item-click listener with a freshly built row, its position and the
        // adapter's id, as a tap would.
        list.performItemClick(row(list, position), position, list.adapter.getItemId(position))
    }
}
