/*
 * Checks habitat type suggestions for a survey. Two species are added through the survey's species
 * list, and the list's expandable panel must name the three best habitat types with their scores.
 * The habitat analysis screen must list the same three in the same order. Its info menu must open
 * an explanation that mentions the score. Picking the second row and confirming must store that
 * habitat type on the survey, which is read back through the domain service.
 */
package ch.elvinix.florapp.ui.activity.habitatanalysis

import android.content.DialogInterface
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import ch.elvinix.florapp.AppTest
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.domain.HabitatAnalyzer.ScoredHabitatType
import ch.elvinix.florapp.ui.activity.survey.createSurvey
import ch.elvinix.florapp.ui.activity.survey.menuItem
import ch.elvinix.florapp.ui.activity.survey.openSurveys
import ch.elvinix.florapp.ui.activity.survey.returnTo
import ch.elvinix.florapp.ui.activity.survey.start
import ch.elvinix.florapp.ui.activity.surveyobservations.addSpecies
import ch.elvinix.florapp.ui.activity.surveyobservations.openSpeciesList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class HabitatAnalysisActivityTest : AppTest() {
    @Test
    fun suggestHabitatTypesFromTheSpeciesAndPickOne() {
        val survey = createSurvey(openSurveys())
        val list = openSpeciesList(survey)
        addSpecies(list, "solidago canadensis")
        addSpecies(list, "impatiens glandulifera")

        // The species list's panel names the best habitat types with their scores.
        list.findViewById<View>(R.id.expand_collapse).performClick()
        // Each line joins the dotted id, the name and the score. The expected order is by
        // descending score: 5, 4, 1.
        assertEquals(listOf("5.3.1 Filipendulion (Score: 5)", "7.2.1 Dauco-Melilotion (Score: 4)", "6.2.2 Galio-Fagenion (Score: 1)"),
            list.findViewById<TextView>(R.id.habitats).text.lines())

        // From the survey: the analysis lists them, its menu opens the information screen, and a pick sets the survey's habitat type.
        survey.findViewById<View>(R.id.habitat_analysis).performClick()
        val analysis: HabitatAnalysisActivity = start(survey)
        val rows = analysis.findViewById<ListView>(R.id.list)
        // Adapter items are compared as the id without dots paired with the score. For example,
        // 5.3.1 with score 5 becomes "531" to 5.
        assertEquals(listOf("531" to 5, "721" to 4, "622" to 1), (0 until rows.adapter.count)
            .map { (rows.adapter.getItem(it) as ScoredHabitatType).let { s -> s.habitatType.id.toString() to s.score } })

        analysis.onOptionsItemSelected(menuItem(analysis, R.id.info))
        val information = Robolectric.buildActivity(HabitatAnalysisInformationActivity::class.java,
            shadowOf(analysis).nextStartedActivity).setup().get()
        // The information screen is built from the intent that the menu item started, and its text
        // must mention the score.
        assertTrue(information.findViewById<TextView>(R.id.text).text.contains("score"))

        // Row 1 is the second best, 7.2.1 with score 4. The pick takes effect only after the
        // dialog's positive button.
        shadowOf(rows).performItemClick(1)
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        returnTo(survey, analysis)
        // After the analysis returns to the survey, exactly one survey must be stored, and it must
        // show 7.2.1 as its habitat type.
        assertEquals("7.2.1", DependencyProvider.domainService(survey).surveys().single().habitatType!!.displayId)
    }
}
