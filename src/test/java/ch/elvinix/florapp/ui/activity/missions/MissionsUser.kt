package ch.elvinix.florapp.ui.activity.missions

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ListView
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import ch.elvinix.florapp.AppTest.Companion.idle
import ch.elvinix.florapp.AppTest.Companion.waitFor
import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.missions.MissionId
import ch.elvinix.florapp.ui.activity.downloadmissions.DownloadMissionsActivity
import ch.elvinix.florapp.ui.activity.main.MainActivity
import ch.elvinix.florapp.ui.activity.mission.MissionActivity
import ch.elvinix.florapp.ui.activity.oauthlogin.OAuthLoginActivity
import ch.elvinix.florapp.ui.activity.oauthlogin.signIn
import ch.elvinix.florapp.ui.activity.observation.Screens.rows
import ch.elvinix.florapp.ui.activity.observation.Screens.tap
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** What a user does on the mission screens, from the home screen on, for the mission tests. */
internal object MissionsUser {

    /** The screen that [from] opened for a result, created as Android would, with the intent it was given. */
    fun <T : Activity> opened(from: Activity, type: Class<T>): Pair<T, Intent> {
        val intent = started(from, type)
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        idle()
        return activity to intent
    }

    /** The intent with which [from] started a [type] screen for a result. */
    fun started(from: Activity, type: Class<out Activity>): Intent {
        var intent: Intent? = null
        waitFor("${type.simpleName} to open") {
            intent = shadowOf(from).nextStartedActivityForResult?.intent
            intent != null
        }
        assertEquals(type.name, intent!!.component!!.className)
        return intent!!
    }

    /** Waits for [child] to finish and hands its result to [parent], as Android would. */
    fun closed(child: Activity, parent: Activity, intent: Intent) {
        waitFor("${child.javaClass.simpleName} to finish") { child.isFinishing }
        shadowOf(parent).receiveResult(intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        idle()
    }

    /**
     * Back, as on a device: the screen's own back handling if it has one, else the activity finishes (Robolectric's
     * Activity.onBackPressed marks it finishing without calling its finish()).
     */
    fun back(child: ComponentActivity, parent: Activity, intent: Intent) {
        if (child.onBackPressedDispatcher.hasEnabledCallbacks()) child.onBackPressedDispatcher.onBackPressed()
        else child.finish()
        closed(child, parent, intent)
    }

    fun home(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    /** Taps "missions" on the home screen and waits for the catalogue. */
    fun openCatalogue(home: MainActivity): Pair<MissionsActivity, Intent> {
        home.findViewById<View>(R.id.missions).performClick()
        return opened(home, MissionsActivity::class.java).also { loaded(it.first) }
    }

    fun loaded(missions: MissionsActivity) =
        waitFor("the missions to load") { missions.findViewById<View>(R.id.loader).visibility == View.GONE }

    /** Taps a mission in the catalogue's missions page and waits for its details. */
    fun openMission(missions: MissionsActivity, id: Int): Pair<MissionActivity, Intent> {
        val list = pageList(missions, 2)
        tap(list, rows<MissionsViewModel.MissionVM>(list).indexOfFirst { it.missionId == MissionId(id) })
        val (mission, intent) = opened(missions, MissionActivity::class.java)
        waitFor("the mission") { mission.findViewById<View>(R.id.container).visibility == View.VISIBLE }
        return mission to intent
    }

    /** The sign-in screen that [from] opened for a result: the user signs in as [username]; the result goes back to [from]. */
    fun signIn(from: Activity, username: String = "field.user") {
        val intent = started(from, OAuthLoginActivity::class.java)
        closed(signIn(intent, username), from, intent)
    }

    /** Menu "update" of the empty catalogue: signs in if asked, downloads the missions and accepts the images. */
    fun update(missions: MissionsActivity) {
        shadowOf(missions).clickMenuItem(R.id.update)
        val (download, intent) = opened(missions, DownloadMissionsActivity::class.java)
        if (shadowOf(download).peekNextStartedActivityForResult() != null) signIn(download)
        press(download.getString(R.string.download_missions_download))
        closed(download, missions, intent)
        waitFor("the downloaded missions") { missions.findViewById<View>(R.id.pager).visibility == View.VISIBLE }
    }

    /** Presses the button with [text] of the dialog on screen. */
    fun press(text: String) {
        var button: Button? = null
        waitFor("a dialog with \"$text\"") {
            val dialog = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }
            button = listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE)
                .mapNotNull { dialog?.getButton(it) }.firstOrNull { it.text == text }
            button != null
        }
        button!!.performClick()
        idle()
    }

    /** Swipes the catalogue to [page] (groups, topics, missions; a catalogue without groups has only missions). */
    fun pageList(missions: MissionsActivity, page: Int): ListView {
        val pager = missions.findViewById<ViewPager2>(R.id.pager)
        pager.setCurrentItem(page, false)
        var fragment: Fragment? = null
        waitFor("page $page") {
            fragment = missions.supportFragmentManager.findFragmentByTag("f" + pager.adapter!!.getItemId(page))
            fragment?.view != null
        }
        return fragment!!.requireView().findViewById(R.id.list)
    }
}
