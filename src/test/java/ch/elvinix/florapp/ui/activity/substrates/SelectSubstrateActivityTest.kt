/*
 * Starts the substrate picker with no species group and lists what it offers. Null entries are
 * dropped, and each substrate is formatted as its group id and code, such as "plants SO". The
 * groups menu then swaps plants for mosses, and the same list is read again after the positive
 * button.
 */
package ch.elvinix.florapp.ui.activity.substrates

import android.content.DialogInterface
import android.widget.ListView
import ch.elvinix.florapp.AppTest
import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.Substrate
import ch.elvinix.florapp.ui.activity.observation.Screens.app
import ch.elvinix.florapp.ui.activity.observation.Screens.dialog
import ch.elvinix.florapp.ui.activity.observation.Screens.items
import ch.elvinix.florapp.ui.activity.observation.Screens.press
import ch.elvinix.florapp.ui.activity.observation.Screens.start
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SelectSubstrateActivityTest : AppTest() {
    /** Opened without a species group (as from the survey form), the picker offers the substrate groups chosen in its menu. */
    @Test
    fun offersTheChosenSubstrateGroups() {
        val picker = start(SelectSubstrateActivity::class.java, SelectSubstrateActivity.intent(app, null, null))
        // filterNotNull drops null adapter entries, so only real substrates are compared, each
        // formatted as "group code".
        fun offered() = items<Substrate?>(picker.findViewById<ListView>(R.id.list)).filterNotNull().map { "${it.speciesGroup.id.value} ${it.code}" }
        assertEquals(listOf("plants SO", "plants RO"), offered())

        shadowOf(picker).clickMenuItem(R.id.groups)
        val groups = dialog().listView
        // Each click toggles one multi-choice entry, and the new selection applies only after the
        // positive button.
        groups.performItemClick(null, 0, 0) // plants off
        groups.performItemClick(null, 1, 1) // mosses on
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf("mosses BA", "mosses SO"), offered())
    }
}
