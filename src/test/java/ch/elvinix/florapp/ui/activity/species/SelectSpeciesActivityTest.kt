/*
 * Tests the species picker against the loaded master data, using the shared Screens helpers to
 * start screens, type, tap and press dialog buttons. picker opens it for a new observation and
 * waits until its content is shown. shown reads the adapter's species names, but only while the
 * list itself is visible. Menu dialogs change groups and references, and the picker has to load
 * again after each one. An unmatched name can still be recorded under a species group.
 */
package ch.elvinix.florapp.ui.activity.species

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.RadioButton
import ch.elvinix.florapp.AppTest
import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.Species
import ch.elvinix.florapp.ui.activity.observation.ObservationActivity
import ch.elvinix.florapp.ui.activity.observation.Screens.app
import ch.elvinix.florapp.ui.activity.observation.Screens.dialog
import ch.elvinix.florapp.ui.activity.observation.Screens.opened
import ch.elvinix.florapp.ui.activity.observation.Screens.press
import ch.elvinix.florapp.ui.activity.observation.Screens.start
import ch.elvinix.florapp.ui.activity.observation.Screens.stored
import ch.elvinix.florapp.ui.activity.observation.Screens.tap
import ch.elvinix.florapp.ui.activity.observation.Screens.through
import ch.elvinix.florapp.ui.activity.observation.Screens.type
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SelectSpeciesActivityTest : AppTest() {
    /**
     * Opened with UsageContext.OBSERVATION and no third argument, then held until loaded.
     */
    private fun picker(): SelectSpeciesActivity =
        start(SelectSpeciesActivity::class.java, SelectSpeciesActivity.createObservationIntent(app, SelectSpeciesActivity.UsageContext.OBSERVATION, null))
            .also { loaded(it) }

    private fun loaded(picker: SelectSpeciesActivity) = waitFor("the species", stepMillis = 0) { picker.findViewById<View>(R.id.content).isShown }

    private fun shown(picker: SelectSpeciesActivity): List<String> {
        val list = picker.findViewById<ListView>(R.id.list)
        // A hidden list yields an empty result, so an empty list here cannot tell a hidden list
        // from an empty adapter.
        return if (list.isShown) (0 until list.adapter.count).map { (list.adapter.getItem(it) as Species).name } else emptyList()
    }

    @Test
    fun searchMatchesScientificAndCommonNamesWithInvasiveNeophytesFirst() {
        val picker = picker()
        val all = shown(picker)
        // invasive neophytes first, deprecated names not offered, only the enabled group (plants)
        assertEquals(listOf("Solidago canadensis", "Solidago gigantea", "Impatiens glandulifera", "Reynoutria japonica",
            "Ailanthus altissima", "Reynoutria ×bohemica"), all.take(6))
        assertTrue("Polygonum cuspidatum" !in all && "Hypnum cupressiforme" !in all)

        type(picker.findViewById(R.id.filter), "impatiens")
        // A set is compared because only the first entry's place is fixed; the next line checks
        // that the invasive one leads.
        assertEquals(setOf("Impatiens glandulifera", "Impatiens parviflora", "Impatiens noli-tangere"), shown(picker).toSet())
        assertEquals("Impatiens glandulifera", shown(picker).first())
        // "knotweed" appears in neither scientific name, so these matches come from common names.
        type(picker.findViewById(R.id.filter), "knotweed")
        assertEquals(setOf("Reynoutria japonica", "Reynoutria ×bohemica"), shown(picker).toSet())
        type(picker.findViewById(R.id.filter), "xyz")
        assertEquals(emptyList<String>(), shown(picker))
        // With no match at all, the extended options for an empty result are shown.
        assertEquals(View.VISIBLE, picker.findViewById<View>(R.id.extended_empty_options).visibility)
    }

    @Test
    fun menuChangesGroupsAndReferences() {
        val picker = picker()
        shadowOf(picker).clickMenuItem(R.id.groups)
        val groups = dialog().listView
        // With a null view, this toggles the multi-choice entry at position 1; the choice takes
        // effect only on the positive button.
        groups.performItemClick(null, 1, 1) // mosses
        press(DialogInterface.BUTTON_POSITIVE)
        loaded(picker)
        // Changing groups reloads the list, so the picker is awaited again before reading.
        assertTrue("Hypnum cupressiforme" in shown(picker))

        shadowOf(picker).clickMenuItem(R.id.references)
        val older = ArrayList<View>()
        // findViewsWithText collects views whose text contains the string; single fails unless
        // exactly one reference option matches.
        dialog().window!!.decorView.findViewsWithText(older, "Flora Helvetica 2012", View.FIND_VIEWS_WITH_TEXT)
        tap(older.single() as RadioButton)
        press(DialogInterface.BUTTON_POSITIVE)
        loaded(picker)
        type(picker.findViewById(R.id.filter), "japonica")
        // With the older reference chosen, the same query yields Fallopia japonica instead of
        // Reynoutria japonica.
        assertEquals(listOf("Fallopia japonica"), shown(picker))
    }

    @Test
    fun nameWithoutMatchIsRecordedUnderItsGroup() {
        val picker = picker()
        type(picker.findViewById(R.id.filter), "Russula emetica")
        val buttons = picker.findViewById<ViewGroup>(R.id.species_groups)
        // single fails unless exactly one group button reads "Fungi".
        val fungi = (0 until buttons.childCount).map { buttons.getChildAt(it) as Button }.single { it.text == "Fungi" }
        tap(fungi)
        through(picker, OriginalSpeciesActivity::class.java) {
            assertEquals("Russula emetica", it.findViewById<android.widget.TextView>(R.id.original_species).text.toString())
            tap(it.findViewById(R.id.create_observation))
        }
        // The first element of the pair is the observation form the picker opened.
        val (form, _) = opened(picker, ObservationActivity::class.java)
        // The form shows the group's name as its species and keeps the typed name as the original
        // species.
        assertEquals("Fungi", form.findViewById<android.widget.TextView>(R.id.species_name).text.toString())
        assertEquals("Russula emetica", form.findViewById<android.widget.TextView>(R.id.original_species).text.toString())
    }

    @Test
    fun recentSpeciesAreThoseOfTheLastDay() {
        // Only the first record falls within the last day; the test expects that species to head
        // the list as Urtica dioica, while the 48-hour-old one gets no place ahead of the full
        // list.
        stored(4, hoursAgo = 3)
        stored(2, hoursAgo = 48)
        val picker = picker()
        val all = shown(picker)
        // the species used within a day come first, then every species
        assertEquals(listOf("Urtica dioica", "Solidago canadensis"), all.take(2))
    }
}
