/*
 * Covers the release notes, program info, information and support screens reached from the home
 * menu. With 3.0 stored as the release-notes version, the home screen opens only the newer notes,
 * and viewing them stores the running version 3.2.1. The test then reads the full notes and the
 * program info dialog. It checks that the information page's starred markup is turned into styles
 * and that its link reacts to a tap. Last come the support screen's manual and mail actions.
 * titles() collects the version headings by walking a notes screen's view tree.
 */
package ch.elvinix.florapp.ui.activity.main

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import ch.elvinix.florapp.AppTest
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.Preferences
import ch.elvinix.florapp.databinding.InformationActivityBinding
import ch.elvinix.florapp.ui.activity.information.InformationActivity
import ch.elvinix.florapp.ui.activity.releasenotes.ReleaseNotesActivity
import ch.elvinix.florapp.ui.activity.support.SupportActivity
import ch.elvinix.florapp.util.Version
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Release notes after an upgrade and from the menu, program info, information page, support screen. */
class MainMenuTest : AppTest() {
    @Test
    fun showsReleaseNotesProgramInfoInformationAndSupport() {
        // The last run was version 3.0: the home screen shows what is new since then
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        Preferences.instance(app).releaseNotesVersion = Version.fromString("3.0")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // The home screen opens these notes by itself at start, for a result.
        val upgrade = shadowOf(main).nextStartedActivityForResult.intent
        // Only versions newer than 3.0 appear, newest first: 3.2, then 3.1.
        assertEquals(listOf("Version 3.2", "Version 3.1"), titles(Robolectric.buildActivity(ReleaseNotesActivity::class.java, upgrade).setup().get()))
        // Showing the notes moves the stored version up to the running one, 3.2.1.
        assertEquals(Version.fromString("3.2.1"), Preferences.instance(app).releaseNotesVersion)

        // From the menu: every version
        shadowOf(main).clickMenuItem(R.id.release_notes)
        val all = titles(Robolectric.buildActivity(ReleaseNotesActivity::class.java, shadowOf(main).nextStartedActivity).setup().get())
        // The menu lists every version, fourteen headings, with 1.5 as the oldest at the end.
        assertEquals(14, all.size)
        assertEquals("Version 1.5", all.last())

        shadowOf(main).clickMenuItem(R.id.program_info)
        idle()
        val info = ShadowDialog.getLatestDialog() as AlertDialog
        val text = info.findViewById<TextView>(R.id.message)!!.text.toString()
        // The message opens with the app version and build number, then the database version and
        // the data line. The whole text serves as the failure message.
        assertTrue(text, text.startsWith("Version: 3.2.1 (78)\nDatabase: 20\nData: "))
        assertTrue(text.endsWith("Terms of use"))

        shadowOf(main).clickMenuItem(R.id.information)
        val information = Robolectric.buildActivity(InformationActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // The page's TextView is reached by binding the first child of the content view.
        val pageView = InformationActivityBinding.bind((information.findViewById<ViewGroup>(android.R.id.content)!!).getChildAt(0)).text
        val page = pageView.text as Spanned
        assertTrue(page.isNotBlank() && !page.contains("**"))
        // No "**" may remain and at least one StyleSpan must exist, so the starred markup has
        // become styling.
        assertTrue(page.getSpans(0, page.length, StyleSpan::class.java).isNotEmpty())
        // A tap on the web address in the text opens it
        val address = "https://www.example.org/help"
        val layout = pageView.layout
        // Aims one character into the address so that the tap lands inside the link and not on its
        // edge.
        val at = page.indexOf(address) + 1
        val line = layout.getLineForOffset(at)
        // Layout coordinates are relative to the text area, so the view's total padding is added.
        // y is the middle of the line.
        val x = layout.getPrimaryHorizontal(at) + pageView.totalPaddingLeft
        val y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + pageView.totalPaddingTop
        // A down event followed by an up event at the same point makes the tap.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            pageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        }
        assertEquals(Uri.parse(address), shadowOf(information).nextStartedActivity.data)

        shadowOf(main).clickMenuItem(R.id.support)
        val support = Robolectric.buildActivity(SupportActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val manual = Uri.parse(support.getString(R.string.support_manual_url))
        // A browser is registered for the manual's view intent, so that intent can resolve to an
        // app.
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, manual), browser)
        support.findViewById<View>(R.id.manual)!!.performClick()
        assertEquals(manual, shadowOf(support).nextStartedActivity.data)
        support.findViewById<View>(R.id.mail)!!.performClick()
        val mail = shadowOf(support).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        val body = Uri.parse(mail.dataString!!.replaceFirst("mailto:", "mailto://x/")).getQueryParameter("body")!!
        // The body must carry the app name, version and build number and the database version, in
        // the same form as the info dialog.
        assertTrue(body, body.contains("App version: ${ch.elvinix.florapp.Flavor.appName} 3.2.1 (78)\nDatabase: 20\n"))
    }

    /** The version titles that a release notes screen shows. */
    private fun titles(activity: ReleaseNotesActivity): List<String> {
        val texts = mutableListOf<String>()
        fun collect(view: View) {
            // The walk is depth-first in child order, so the titles come out in screen order from
            // top to bottom.
            if (view is TextView && view.text.startsWith("Version ")) texts.add(view.text.toString())
            if (view is ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it)) }
        }
        collect(activity.findViewById<View>(android.R.id.content)!!)
        return texts
    }
}
