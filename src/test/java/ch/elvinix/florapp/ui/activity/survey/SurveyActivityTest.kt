package ch.elvinix.florapp.ui.activity.survey

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.location.Location
import android.location.LocationManager
import android.view.MenuItem
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuBuilder
import ch.elvinix.florapp.AppTest
import ch.elvinix.florapp.AppTest.Companion.awaitMasterData
import ch.elvinix.florapp.AppTest.Companion.idle
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.domain.model.Observation
import ch.elvinix.florapp.domain.model.SpeciesId
import ch.elvinix.florapp.domain.model.SurveySummary
import ch.elvinix.florapp.domain.model.SurveyType
import ch.elvinix.florapp.ui.activity.main.MainActivity
import ch.elvinix.florapp.ui.activity.observation.Screens.fields
import ch.elvinix.florapp.ui.activity.surveys.SurveysActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class SurveyActivityTest : AppTest() {
    @Test
    fun createEditDuplicateAndDeleteSurvey() {
        val surveys = openSurveys()
        val activity = createSurvey(surveys)
        val service = DependencyProvider.domainService(activity)

        // Locality, habitat type from its picker, and a broad then a detailed substrate from theirs.
        activity.findViewById<View>(R.id.description_group).performClick()
        idle()
        enterText("Riverside meadow")
        activity.findViewById<View>(R.id.habitat_type_group).performClick()
        pick(activity, 1) // the first row is "undefined"
        activity.findViewById<View>(R.id.substrate_group1).performClick()
        pick(activity, 2) // Soil, then Rock
        activity.findViewById<View>(R.id.substrate_group2).performClick()
        pick(activity, 1) // Limestone rock, a child of Rock
        assertEquals("RC Limestone rock", activity.findViewById<TextView>(R.id.substrate2).text.toString())

        val saved = service.surveys().single()
        assertEquals(SurveyType.BRAUN_BLANQUET, saved.type)
        assertEquals(25.0, saved.surface)
        assertEquals(46.95, saved.location!!.latitude, 1e-6)
        assertEquals("Riverside meadow", saved.description)
        assertEquals("4.5.1", saved.habitatType!!.displayId)
        assertEquals("RC", saved.substrate!!.code)
        service.saveObservation(Observation(service.species(SpeciesId(2))!!).apply { survey = saved.getReference() })

        // Back to the list, which shows the new survey; open it again and duplicate it from the menu.
        activity.finish() // back, as Android does for an activity that is not its task's root
        returnTo(surveys, activity)
        val list = surveys.findViewById<ListView>(R.id.list)
        shadowOf(list).performItemClick(0)
        val reopened: SurveyActivity = start(surveys)
        // Its surface copied from the earlier surveys' surfaces (25 m²): the one picked is stored.
        reopened.findViewById<View>(R.id.copy_surface).performClick()
        idle()
        shadowOf((ShadowDialog.getLatestDialog() as AlertDialog).listView).performItemClick(0)
        idle()
        assertEquals(25.0, service.survey(saved.id!!)!!.surface)
        assertTrue(menuItem(reopened, R.id.duplicate).isVisible)
        reopened.onOptionsItemSelected(menuItem(reopened, R.id.duplicate))
        idle()
        val copy = service.surveys().single { it.id != saved.id }
        assertEquals(SurveyType.BRAUN_BLANQUET, copy.type)
        assertEquals(25.0, copy.surface)
        assertEquals(listOf("Bellis perennis"), service.observations(copy.id!!).map { it.species.name })

        // Delete the copy from the menu, confirmed: the survey goes with its species records.
        reopened.onOptionsItemSelected(menuItem(reopened, R.id.delete))
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(reopened.isFinishing)
        assertNull(service.survey(copy.id!!))
        assertTrue(service.observations(copy.id!!).isEmpty())
        returnTo(surveys, reopened)
        assertEquals(listOf(saved.id), (0 until list.adapter.count).map { (list.adapter.getItem(it) as SurveySummary).id })
    }
}

/** Home screen → surveys, as a user starts it once the master data is loaded. */
internal fun openSurveys(): SurveysActivity {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    awaitMasterData()
    main.findViewById<View>(R.id.surveys).performClick()
    idle()
    return start(main)
}

/**
 * "+" on the surveys list, location allowed, a GPS fix taken, then the type and surface entered: a survey whose
 * species list can be opened.
 */
internal fun createSurvey(surveys: SurveysActivity): SurveyActivity {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
    val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)

    surveys.findViewById<View>(R.id.add).performClick()
    idle()
    shadowOf(surveys).receiveResult(shadowOf(surveys).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
    idle()
    val survey: SurveyActivity = start(surveys)
    shadowOf(survey).receiveResult(shadowOf(survey).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
    idle()
    shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
        latitude = 46.95
        longitude = 7.45
        accuracy = 5f
    })
    idle()
    survey.findViewById<View>(R.id.fix).performClick()
    survey.findViewById<View>(R.id.type_group).performClick()
    idle()
    shadowOf((ShadowDialog.getLatestDialog() as AlertDialog).listView).performItemClick(0)
    idle()
    survey.findViewById<View>(R.id.surface_group).performClick()
    idle()
    enterText("25")
    return survey
}

/** Types into the latest dialog's text field and saves. */
internal fun enterText(text: String) {
    val dialog = ShadowDialog.getLatestDialog() as AlertDialog
    fields(dialog.window!!.decorView).first().setText(text)
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    idle()
}

/** Runs the picker that [caller] started, taps its row [position] and hands its result back. */
internal fun pick(caller: Activity, position: Int) {
    idle()
    val picker: Activity = start(caller)
    shadowOf(picker.findViewById<ListView>(R.id.list)).performItemClick(position)
    idle()
    returnTo(caller, picker)
}

/** The item of [activity]'s options menu, as the action bar builds and prepares it. */
@android.annotation.SuppressLint("RestrictedApi")
internal fun menuItem(activity: Activity, id: Int): MenuItem =
    MenuBuilder(activity).also { activity.onCreateOptionsMenu(it); activity.onPrepareOptionsMenu(it) }.findItem(id)

/** Builds the activity that [caller] started for a result, with its intent, as Android would. */
@Suppress("UNCHECKED_CAST")
internal fun <T : Activity> start(caller: Activity): T {
    idle()
    val intent = shadowOf(caller).nextStartedActivityForResult.intent
    return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()
}

/** Hands the result of [finished], which [caller] started, back to [caller]. */
internal fun returnTo(caller: Activity, finished: Activity) {
    idle()
    shadowOf(caller).receiveResult(finished.intent, shadowOf(finished).resultCode, shadowOf(finished).resultIntent)
    idle()
}
