/*
 * Runs the occurrences download started from the settings screen. The settings button's intent is
 * captured and used to build DownloadOccurrencesActivity. The test confirms its question dialog,
 * waits until the activity finishes with RESULT_OK and delivers that result back to settings by
 * hand. Then the settings text and update button must reflect the download, and the occurrences
 * provider must answer queries from the downloaded data.
 */
package ch.elvinix.florapp.ui.activity.downloadoccurrences

import android.app.Activity.RESULT_OK
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import ch.elvinix.florapp.AppTest
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.domain.model.OccurrenceSectorId
import ch.elvinix.florapp.ui.activity.settings.SettingsActivityTest.Companion.openSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class DownloadOccurrencesActivityTest : AppTest() {

    @Test
    fun downloadTheOccurrencesFileFromSettingsAndReadIt() {
        val settings = openSettings()
        assertEquals("No occurrences downloaded", settings.findViewById<TextView>(R.id.occurrences).text.toString())

        settings.findViewById<View>(R.id.download_occurrences).performClick()
        // Robolectric records started activities but does not launch them, so the download screen
        // is built from the captured intent.
        val intent = shadowOf(settings).nextStartedActivity
        val download = Robolectric.buildActivity(DownloadOccurrencesActivity::class.java, intent).setup().get()
        // The dialog appears asynchronously. It counts as ready only once its message view is
        // shown, which is polled in short 20 ms steps.
        waitFor("the download question", stepMillis = 20, sleepMillis = 20) { (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.isShown == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The activity finishes itself when the download completes, so its isFinishing flag marks
        // the end of the work.
        waitFor("the download to finish", stepMillis = 20, sleepMillis = 20) { download.isFinishing }
        assertEquals(RESULT_OK, shadowOf(download).resultCode)
        // Robolectric does not return results by itself, so settings learns of the success only
        // through this call. idle() then lets settings refresh its views.
        shadowOf(settings).receiveResult(intent, RESULT_OK, null)
        idle()

        assertTrue(settings.findViewById<TextView>(R.id.occurrences).text.startsWith("Occurrences updated on"))
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.update_occurrences).visibility)
        val provider = DependencyProvider.occurrencesProvider(settings)
        assertTrue(provider.hasStatisticalData)
        // The sector with this id must be present, named Bern and hold three occurrences. The !!
        // turns an unknown sector into a test failure.
        val bern = provider.sector(OccurrenceSectorId(26001195))!!
        assertEquals("Bern", bern.name)
        assertEquals(3, provider.occurrences(bern.id).size)
    }
}
