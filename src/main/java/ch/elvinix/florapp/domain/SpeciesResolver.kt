package ch.elvinix.florapp.domain

import ch.elvinix.florapp.domain.model.Species
import ch.elvinix.florapp.domain.model.SpeciesId

fun interface SpeciesResolver {

    /**
     * Null for an id that no species has.
     */
    fun resolve(speciesId: SpeciesId): Species?
}
