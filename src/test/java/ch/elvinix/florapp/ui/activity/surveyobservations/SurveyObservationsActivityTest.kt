/*
 * Drives a survey's species list through adding two species with the picker, filtering them by
 * text, changing one record's dominance and deleting the other. After each step it checks the
 * list's rows, and after the edit and the delete it also checks the stored observations. The
 * helpers follow one pattern: a tap starts a child screen, start(...) picks that screen up, and
 * returnTo(...) hands control back to the species list once the child is done.
 */
package ch.elvinix.florapp.ui.activity.surveyobservations

import android.content.DialogInterface
import android.view.View
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import ch.elvinix.florapp.AppTest
import ch.elvinix.florapp.AppTest.Companion.idle
import ch.elvinix.florapp.AppTest.Companion.waitFor
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.domain.model.Dominance
import ch.elvinix.florapp.domain.model.Observation
import ch.elvinix.florapp.ui.activity.survey.SurveyActivity
import ch.elvinix.florapp.ui.activity.survey.createSurvey
import ch.elvinix.florapp.ui.activity.survey.menuItem
import ch.elvinix.florapp.ui.activity.survey.openSurveys
import ch.elvinix.florapp.ui.activity.survey.returnTo
import ch.elvinix.florapp.ui.activity.survey.start
import ch.elvinix.florapp.ui.activity.surveyobservation.SurveyObservationActivity
import ch.elvinix.florapp.ui.common.view.FilterView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class SurveyObservationsActivityTest : AppTest() {
    @Test
    fun addEditFilterAndDeleteSpeciesRecords() {
        val survey = createSurvey(openSurveys())
        val list = openSpeciesList(survey)
        addSpecies(list, "bellis")
        addSpecies(list, "solidago canadensis")
        val rows = list.findViewById<ListView>(R.id.list)
        // Compared as sets, so the order in which the list shows the two records does not matter
        // here.
        assertEquals(setOf("Bellis perennis", "Solidago canadensis"), names(rows).toSet())

        list.findViewById<FilterView>(R.id.filter).text = "solid"
        idle()
        // The text "solid" leaves only the goldenrod; the rows are read after idle(), by which
        // time the filter must have been applied.
        assertEquals(listOf("Solidago canadensis"), names(rows))
        // The filter is cleared because open() below looks rows up by name in this same adapter,
        // and a filtered-out species would not be found.
        list.findViewById<FilterView>(R.id.filter).text = ""
        idle()

        // Edit the daisy's dominance and save it.
        val edit = open(list, rows, "Bellis perennis")
        edit.findViewById<View>(R.id.dominance_group).performClick()
        idle()
        // Picks position 7, the eighth entry of the dominance dialog's list, which the check below
        // expects to be stored as MORE_THAN_75_PERCENT_ARBITRARY.
        shadowOf((ShadowDialog.getLatestDialog() as AlertDialog).listView).performItemClick(7)
        idle()
        edit.findViewById<View>(R.id.save).performClick()
        returnTo(list, edit)
        val service = DependencyProvider.domainService(list)
        // single() fails unless exactly one survey is stored, the one created at the start; !!
        // fails if it has no id.
        val surveyId = service.surveys().single().id!!
        assertEquals(Dominance.MORE_THAN_75_PERCENT_ARBITRARY,
            service.observations(surveyId).single { it.species.name == "Bellis perennis" }.dominance)

        // Delete the goldenrod from its menu, confirmed.
        val delete = open(list, rows, "Solidago canadensis")
        // The menu item is passed straight to onOptionsItemSelected, as a tap on it would be.
        delete.onOptionsItemSelected(menuItem(delete, R.id.delete))
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        returnTo(list, delete)
        assertEquals(listOf("Bellis perennis"), names(rows))
        assertEquals(listOf("Bellis perennis"), service.observations(surveyId).map { it.species.name })
    }
}

/** The survey's "observations" button, which opens its species list. */
internal fun openSpeciesList(survey: SurveyActivity): SurveyObservationsActivity {
    survey.findViewById<View>(R.id.observations).performClick()
    return start(survey)
}

/** "+" on the species list, [name] typed into the species picker, its first match taken, the new record saved. */
internal fun addSpecies(list: SurveyObservationsActivity, name: String) {
    list.findViewById<View>(R.id.add).performClick()
    val picker: android.app.Activity = start(list)
    // The name is typed only once the loader is no longer visible, so the filter is set after
    // loading has ended.
    waitFor("the species picker to load", stepMillis = 0) { picker.findViewById<View>(R.id.loader).visibility != View.VISIBLE }
    picker.findViewById<FilterView>(R.id.filter).text = name
    idle()
    // Position 0 is the first match for the typed name.
    shadowOf(picker.findViewById<ListView>(R.id.list)).performItemClick(0)
    returnTo(list, picker)
    // Taking a species opens a new record screen on top of the list; it is saved without changes.
    val record: SurveyObservationActivity = start(list)
    record.findViewById<View>(R.id.save).performClick()
    returnTo(list, record)
}

/**
 * Reads the adapter rather than the drawn rows, so it counts every item whether or not it is laid
 * out; each item is cast to Observation, and any other item type throws.
 */
private fun names(rows: ListView) = (0 until rows.adapter.count).map { (rows.adapter.getItem(it) as Observation).species.name }

private fun open(list: SurveyObservationsActivity, rows: ListView, name: String): SurveyObservationActivity {
    // indexOf gives -1 for a name that is not in the list, so callers must pass a name that the
    // list shows.
    shadowOf(rows).performItemClick(names(rows).indexOf(name))
    return start(list)
}
