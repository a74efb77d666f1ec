package ch.elvinix.florapp.domain

import ch.elvinix.florapp.AppTest
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.domain.model.Dominance
import ch.elvinix.florapp.domain.model.Observation
import ch.elvinix.florapp.domain.model.SpeciesId
import ch.elvinix.florapp.domain.model.SurveyType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/**
 * Habitat statistics of the master data: the daisy (2) is characteristic of 4.5.1 and dominant and characteristic
 * in 7.1.1; the dandelion (3) is dominant in 4.5.1 and plain in 7.1.1.
 */
class HabitatAnalyzerTest : AppTest() {
    @Test
    fun eachSpeciesCountsOnceFromItsLargestRecord() {
        val scores = scores(SurveyType.BRAUN_BLANQUET,
            daisy { dominance = Dominance.ONE_OR_FEW },
            daisy { dominance = Dominance.FROM_25_TO_50_PERCENT_ARBITRARY },
            dandelion { dominance = Dominance.FROM_25_TO_50_PERCENT_ARBITRARY })
        // Daisy, dominant: 4.5.1 characteristic 1 × 4, 7.1.1 dominant and characteristic 2 × 4.
        // Dandelion, dominant: 4.5.1 dominant 2, 7.1.1 plain 1.
        assertEquals(listOf("711" to 9, "451" to 6), scores)
    }

    @Test
    fun dominanceInTheFieldFollowsTheSurveyScale() {
        assertEquals(listOf("711" to 8, "451" to 4), scores(SurveyType.COVER_PERCENT_ABSOLUTE, daisy { absoluteDominance = 10.0 }))
        // Not dominant: equal scores, in the order of their display ids.
        assertEquals(listOf("451" to 4, "711" to 4), scores(SurveyType.COVER_PERCENT_ABSOLUTE, daisy { absoluteDominance = 9.9 }))
        assertEquals(listOf("711" to 8, "451" to 4), scores(SurveyType.COVER_PERCENT, daisy { dominance = Dominance.FROM_10_TO_25_PERCENT }))
        assertEquals(listOf("451" to 4, "711" to 4),
            scores(SurveyType.COVER_PERCENT, daisy { dominance = Dominance.FROM_25_TO_50_PERCENT_ARBITRARY }))
    }

    private fun scores(type: SurveyType, vararg observations: Observation) =
        HabitatAnalyzer().analyze(type, observations.toList()).map { it.habitatType.id.toString() to it.score }

    private fun daisy(setup: Observation.() -> Unit) = observation(2, setup)

    private fun dandelion(setup: Observation.() -> Unit) = observation(3, setup)

    private fun observation(species: Int, setup: Observation.() -> Unit) =
        Observation(DependencyProvider.domainService(RuntimeEnvironment.getApplication()).species(SpeciesId(species))!!).apply(setup)
}
