/*
 * Exercises the settings screen against the real Preferences and domain service. Display toggles
 * are clicked and read back from Preferences. The hidden test mode is unlocked to clear
 * synchronization flags. Deleting everything runs through a separate confirmation screen whose
 * result returns to settings. openSettings and shows sit in the companion, so other tests open
 * settings the same way and find snackbar text by walking the view tree.
 */
package ch.elvinix.florapp.ui.activity.settings

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import ch.elvinix.florapp.AppTest
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.data.Preferences
import ch.elvinix.florapp.domain.model.FormType
import ch.elvinix.florapp.domain.model.LocationPrecision
import ch.elvinix.florapp.domain.model.Observation
import ch.elvinix.florapp.domain.model.SpeciesId
import ch.elvinix.florapp.domain.model.Survey
import ch.elvinix.florapp.ui.activity.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Display options, deleting all observations and surveys, resetting the synchronization in test mode. */
class SettingsActivityTest : AppTest() {
    @Test
    fun changesDisplayOptionsDeletesAllDataAndResetsSynchronization() {
        val app = RuntimeEnvironment.getApplication()
        awaitMasterData()
        val domainService = DependencyProvider.domainService(app)
        // The observation is marked synchronized so the reset later has a flag to clear.
        val uploaded = Observation(domainService.species(SpeciesId(1))!!).apply { isSynchronized = true }
        domainService.saveObservation(uploaded)

        val settings = openSettings()
        fun view(id: Int) = settings.findViewById<View>(id)!!
        val preferences = Preferences.instance(app)

        for (id in listOf(R.id.wgs84, R.id.decimeter_precision, R.id.rms2d)) view(id).performClick()
        idle()
        assertTrue(preferences.wgs84 && preferences.rms2d)
        assertEquals(LocationPrecision.DECIMETER, preferences.locationPrecision)
        // A second click on decimeter precision returns the preference to METER, so the control
        // toggles.
        view(R.id.decimeter_precision).performClick()
        assertEquals(LocationPrecision.METER, preferences.locationPrecision)

        // Test mode: five taps on the version, then reset the synchronization
        assertEquals(View.GONE, view(R.id.reset_sync).visibility)
        // reset_sync is hidden until the version line has been tapped five times.
        repeat(5) { view(R.id.version).performClick() }
        idle()
        assertTrue(shows(settings, app.getString(R.string.settings_test_mode_enabled)))
        view(R.id.reset_sync).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(domainService.observation(uploaded.id!!)!!.isSynchronized)
        assertTrue(shows(settings, app.getString(R.string.settings_reset)))

        // Delete all observations and surveys
        domainService.saveSurvey(Survey(FormType.NORMAL))
        view(R.id.delete_observations).performClick()
        val request = shadowOf(settings).nextStartedActivityForResult.intent
        val delete = Robolectric.buildActivity(DeleteObservationsActivity::class.java, request).setup().get()
        // The delete button stays disabled until the confirmation control is clicked.
        assertFalse(delete.findViewById<View>(R.id.delete)!!.isEnabled)
        delete.findViewById<View>(R.id.confirmation)!!.performClick()
        delete.findViewById<View>(R.id.delete)!!.performClick()
        assertTrue(delete.isFinishing)
        assertTrue(domainService.observations(true).isEmpty() && domainService.surveys().isEmpty())
        // The delete screen's result code and data are handed back to settings, which then shows
        // its message.
        shadowOf(settings).receiveResult(request, shadowOf(delete).resultCode, shadowOf(delete).resultIntent)
        idle()
        assertTrue(shows(settings, app.getString(R.string.settings_observations_deleted)))
    }

    companion object {
        /** The home screen's menu, then its settings entry: the settings screen, as Android opens it. */
        fun openSettings(): SettingsActivity {
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // clickMenuItem runs the options-item handling; nextStartedActivity is the intent it
            // started for settings.
            shadowOf(main).clickMenuItem(R.id.settings)
            return Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        }

        /** True when a text view in [activity]'s window (a snackbar's, say) shows [text]. */
        fun shows(activity: Activity, text: String): Boolean {
            // Depth first: && binds tighter than ||, so a view matches as a shown TextView with
            // exactly this text, or as a ViewGroup with a matching descendant; isShown also needs
            // every ancestor visible.
            fun find(view: View): Boolean = view is TextView && view.isShown && view.text.toString() == text ||
                view is ViewGroup && (0 until view.childCount).any { find(view.getChildAt(it)) }
            return find(activity.window.decorView)
        }
    }
}
