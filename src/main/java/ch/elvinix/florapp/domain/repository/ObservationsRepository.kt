/*
 * Declares storage of observations and their pictures. It also declares lookups of recently
 * entered free-text values and recently used species, each capped by a limit.
 */
package ch.elvinix.florapp.domain.repository

import ch.elvinix.florapp.domain.model.Observation
import ch.elvinix.florapp.domain.model.ObservationId
import ch.elvinix.florapp.domain.model.Picture
import ch.elvinix.florapp.domain.model.Species
import ch.elvinix.florapp.domain.model.SpeciesGroupId
import ch.elvinix.florapp.domain.model.SurveyId
import kotlin.time.Duration

interface ObservationsRepository {
    fun observation(id : ObservationId) : Observation?

    fun observations(filter : Filter, order : Order = Order.ID_ASC, limit : Int = Int.MAX_VALUE) : List<Observation>

    fun saveObservation(observation : Observation) : ObservationId

    fun deleteObservation(id : ObservationId)

    fun deleteAllObservations()

    fun allPictures() : List<Picture>

    fun recentOriginalSpecies(limit: Int) : List<String>

    fun recentDeterminers(limit: Int) : List<String>

    /**
     * Unlike the other lookups here, this one takes no limit and pairs each string with a date, of
     * which only str is public.
     */
    fun identificationBooks() : List<StringWithDate>

    fun recentLocalityDescriptions(limit: Int) : List<String>

    fun recentHabitatDescriptions(limit: Int) : List<String>

    fun recentSubstrateDescriptions(limit: Int) : List<String>

    fun recentComments(limit: Int) : List<String>

    fun recentAbundanceComments(limit: Int) : List<String>

    /**
     * Takes the species groups to search, a kotlin.time.Duration as the age limit, and a count
     * limit.
     */
    fun recentlyUsedSpecies(speciesGroupIds : Set<SpeciesGroupId>, maxAge : Duration, limit : Int) : List<Species>

    class Filter(
        val survey : SurveyId? = null,
        val ids : List<ObservationId>? = null,
        val synchronized : Boolean? = null
    )

    enum class Order {
        ID_ASC, TIME_DESC
    }
}
