package ch.elvinix.florapp.data.repository

import ch.elvinix.florapp.AppTest
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.domain.model.ConfusionFrequency
import ch.elvinix.florapp.domain.model.SpeciesId
import ch.elvinix.florapp.ui.activity.observation.Screens.app
import org.junit.Assert.assertEquals
import org.junit.Test

class ConfusionMatrixRepositoryTest : AppTest() {
    /** The app's confusion matrix: every row of a species, for the first, a middle and the last species of the file. */
    @Test
    fun listsTheSpeciesMistakenForOne() {
        awaitMasterData()
        val matrix = DependencyProvider.confusionMatrixRepository(app)
        fun confusable(id: Int) = matrix.confusableSpecies(SpeciesId(id)).map { it.species.id.value to it.frequency }

        assertEquals(listOf(6 to ConfusionFrequency.VERY_OFTEN), confusable(5))
        assertEquals(listOf(7 to ConfusionFrequency.SOMETIMES, 11 to ConfusionFrequency.OFTEN), confusable(10))
        assertEquals(listOf(51 to ConfusionFrequency.SOMETIMES), confusable(52))
        assertEquals(emptyList<Pair<Int, ConfusionFrequency>>(), confusable(4))
    }
}
