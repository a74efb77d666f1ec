/*
 * Tests ObservationFilter.filter on observations of master-data species, fetched by id from the
 * domain service and optionally adjusted by a setup block. The trailing lambda maps each item to
 * the observation that is matched, here the item itself. The assertions cover matching words in
 * order across the names, ranking stronger matches first, and the name searched for an uncertain
 * record.
 */
package ch.elvinix.florapp.filter

import ch.elvinix.florapp.AppTest
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.domain.model.Certainty
import ch.elvinix.florapp.domain.model.Observation
import ch.elvinix.florapp.domain.model.SpeciesId
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** The filter of a survey's species list, over species of the master data. */
class ObservationFilterTest : AppTest() {
    private val filter = ObservationFilter()

    @Test
    fun everyWordMatchesInOrderInTheNameTheAltNameOrTheOriginalName() {
        val glandulifera = observation(7) // Impatiens glandulifera, Himalayan balsam
        val parviflora = observation(10) // Impatiens parviflora, Small balsam
        val daisy = observation(2) { originalSpecies = "Bellis in the meadow" }
        val items = listOf(glandulifera, parviflora, daisy)
        // Both words match as prefixes, in the order they appear in the name.
        assertEquals(listOf(glandulifera), filter.filter(items, "imp gland") { it })
        // The same words in reverse order match nothing.
        assertEquals(emptyList<Observation>(), filter.filter(items, "glandulifera impatiens") { it })
        assertEquals(listOf(glandulifera, parviflora), filter.filter(items, "balsam") { it })
        assertEquals(listOf(daisy), filter.filter(items, "meadow") { it })
        // A query of blanks and a dash filters nothing out.
        assertEquals(items, filter.filter(items, " - ") { it })
        val genus = observation(13) // Solidago
        // The dash is ignored and "solidago" alone decides the match.
        assertEquals(listOf(genus), filter.filter(listOf(genus), "- solidago") { it })
    }

    @Test
    fun strongerMatchesComeFirst() {
        val later = observation(3) { originalSpecies = "Taraxacum or solidago" }
        val genus = observation(13) // Solidago
        val species = observation(5) // Solidago canadensis
        // The genus name comes first, then the species whose name starts with it, and last the
        // record that has the word only in its original name.
        assertEquals(listOf(genus, species, later), filter.filter(listOf(later, species, genus), "solidago") { it })
    }

    @Test
    fun anUncertainRecordIsFoundUnderItsDisplayedName() {
        val uncertain = observation(5) { certainty = Certainty.UNCERTAIN_GENUS }
        val certain = observation(6)
        // Only the uncertain record's displayed name holds "cf" before the genus, so the certain
        // record of species 6 is not found.
        assertEquals(listOf(uncertain), filter.filter(listOf(certain, uncertain), "cf solidago") { it })
    }

    /**
     * setup runs on the new observation before it is returned.
     */
    private fun observation(species: Int, setup: Observation.() -> Unit = {}) =
        Observation(DependencyProvider.domainService(RuntimeEnvironment.getApplication()).species(SpeciesId(species))!!).apply(setup)
}
