/*
 * Checks the observations list through its menu, its filter field and its group dialog, on
 * observations saved directly by Screens.stored at chosen ages. names reads the rows once the list
 * is shown and returns no rows while the list is hidden; open waits for the first rows the same
 * way. The action bar subtitle names the active sort. The second test checks that the chosen sort
 * is kept for a newly started list, and that editing a time leaves the list unsorted until it is
 * sorted again.
 */
package ch.elvinix.florapp.ui.activity.observations

import android.view.View
import android.widget.DatePicker
import android.widget.ListView
import android.widget.TextView
import ch.elvinix.florapp.AppTest
import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.Certainty
import ch.elvinix.florapp.ui.activity.main.MainActivity
import ch.elvinix.florapp.ui.activity.observation.ObservationActivity
import ch.elvinix.florapp.ui.activity.observation.Screens.dialog
import ch.elvinix.florapp.ui.activity.observation.Screens.items
import ch.elvinix.florapp.ui.activity.observation.Screens.opened
import ch.elvinix.florapp.ui.activity.observation.Screens.pick
import ch.elvinix.florapp.ui.activity.observation.Screens.press
import ch.elvinix.florapp.ui.activity.observation.Screens.returnResult
import ch.elvinix.florapp.ui.activity.observation.Screens.start
import ch.elvinix.florapp.ui.activity.observation.Screens.stored
import ch.elvinix.florapp.ui.activity.observation.Screens.tap
import ch.elvinix.florapp.ui.activity.observation.Screens.tapItem
import ch.elvinix.florapp.ui.activity.observation.Screens.through
import ch.elvinix.florapp.ui.activity.observation.Screens.type
import ch.elvinix.florapp.ui.activity.observations.ObservationsViewModel.ListItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

class ObservationsActivityTest : AppTest() {
    private fun names(list: ObservationsActivity): List<String> {
        val rows = list.findViewById<ListView>(R.id.list)
        // items waits for a non-empty adapter, so it is called only while the list is shown; a
        // hidden list, as when nothing matches, reads as no rows.
        return if (rows.isShown) items<ListItem>(rows).map { it.speciesName } else emptyList()
    }

    /** The list, once it shows the observations. */
    private fun open() = start(ObservationsActivity::class.java).also { names(it) }

    private fun subtitle(list: ObservationsActivity) = list.supportActionBar!!.subtitle.toString()

    /** The list from the home screen, searched by name and filtered by species group. */
    @Test
    fun browsesSearchesAndFiltersObservations() {
        // The ages give the time order newest first: species 2 (1 h), 7 (2 h), 21 (3 h), 4 (5 h),
        // which matches the names expected below.
        stored(4, hoursAgo = 5)
        stored(2, hoursAgo = 1)
        stored(21, hoursAgo = 3)
        stored(7, hoursAgo = 2)
        val main = start(MainActivity::class.java)
        tap(main.findViewById(R.id.observations))
        val (list, _) = opened(main, ObservationsActivity::class.java)
        assertEquals(listOf("Bellis perennis", "Impatiens glandulifera", "Hypnum cupressiforme", "Urtica dioica"), names(list))
        assertEquals(list.getString(R.string.observations_sorted_by_time), subtitle(list))

        // Typing a search switches the subtitle to match order, and "daisy" must find Bellis
        // perennis even though that text is not in its Latin name.
        type(list.findViewById(R.id.filter), "daisy")
        assertEquals(listOf("Bellis perennis"), names(list))
        assertEquals(list.getString(R.string.observations_sorted_by_match), subtitle(list))
        type(list.findViewById(R.id.filter), "orchid")
        assertTrue(list.findViewById<View>(R.id.no_match).isShown)
        // Clearing the field brings back all four rows before the group filter is tried.
        type(list.findViewById(R.id.filter), "")

        // The group dialog comes from the menu's filter item; picking Mosses leaves only Hypnum
        // cupressiforme and shows the group bar, whose close button removes the filter.
        shadowOf(list).clickMenuItem(R.id.filter)
        pick("Mosses")
        assertEquals(listOf("Hypnum cupressiforme"), names(list))
        assertEquals("Mosses", list.findViewById<TextView>(R.id.group_filter_name).text.toString())
        tap(list.findViewById(R.id.group_filter_close))
        assertEquals(4, names(list).size)
        assertFalse(list.findViewById<View>(R.id.group_filter).isShown)
    }

    /** The sort orders: by name (newest first within a name), by certainty (uncertain first), by time; kept for the next visit. */
    @Test
    fun sortsByNameCertaintyAndTime() {
        // Two Bellis observations, one at 1 h uncertain and one at 4 h certain, test how each sort
        // breaks ties.
        stored(4, hoursAgo = 5)
        stored(2, hoursAgo = 1, certainty = Certainty.UNCERTAIN)
        val olderDaisy = stored(2, hoursAgo = 4)
        stored(7, hoursAgo = 2, certainty = Certainty.UNCERTAIN)
        var list = open()

        shadowOf(list).clickMenuItem(R.id.sort_by_name)
        assertEquals(listOf("Bellis perennis", "Bellis perennis", "Impatiens glandulifera", "Urtica dioica"), names(list))
        // By name, both Bellis rows come first with the 1 h one ahead, which the uncertain
        // certainty of row 0 confirms.
        assertEquals(Certainty.UNCERTAIN, items<ListItem>(list.findViewById(R.id.list))[0].certainty)
        assertEquals(list.getString(R.string.observations_sorted_by_name), subtitle(list))

        shadowOf(list).clickMenuItem(R.id.sort_by_certainty)
        assertEquals(listOf(Certainty.UNCERTAIN, Certainty.UNCERTAIN, Certainty.CERTAIN, Certainty.CERTAIN),
            items<ListItem>(list.findViewById(R.id.list)).map { it.certainty })
        // Uncertain rows come first, and each certainty group is ordered newest first: Bellis 1 h,
        // Impatiens 2 h, then Bellis 4 h, Urtica 5 h.
        assertEquals(listOf("Bellis perennis", "Impatiens glandulifera", "Bellis perennis", "Urtica dioica"), names(list))

        // A freshly started list must come up with the certainty sort chosen on the previous one.
        list = open()
        assertEquals(list.getString(R.string.observations_sorted_by_certainty), subtitle(list))
        shadowOf(list).clickMenuItem(R.id.sort_by_time)
        assertEquals(listOf("Bellis perennis", "Impatiens glandulifera", "Bellis perennis", "Urtica dioica"), names(list))

        // a changed time keeps the row in place: the list is then unsorted until sorted again
        tapItem<ListItem>(list.findViewById(R.id.list)) { it.id == olderDaisy.id }
        through(list, ObservationActivity::class.java) { form ->
            tap(form.findViewById(R.id.time_group))
            // Moves the older Bellis from 4 h ago to one day earlier at the same hour, so it is
            // now about 28 h old.
            val yesterday = Calendar.getInstance().apply { time = olderDaisy.time; add(Calendar.DAY_OF_MONTH, -1) }
            dialog().findViewById<DatePicker>(R.id.date)!!
                .updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH))
            press(android.content.DialogInterface.BUTTON_POSITIVE)
            tap(form.findViewById(R.id.save))
        }
        // The edited row stays in third place, and the subtitle reports the list as not sorted.
        assertEquals(list.getString(R.string.observations_not_sorted), subtitle(list))
        shadowOf(list).clickMenuItem(R.id.sort_by_time)
        // Sorting by time again puts the edited Bellis, now about 28 h old, after Urtica at 5 h.
        assertEquals(listOf("Bellis perennis", "Impatiens glandulifera", "Urtica dioica", "Bellis perennis"), names(list))
        assertEquals(list.getString(R.string.observations_sorted_by_time), subtitle(list))
    }
}
