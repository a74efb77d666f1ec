package ch.elvinix.florapp.domain

import ch.elvinix.florapp.domain.model.Species
import ch.elvinix.florapp.domain.model.SpeciesId

interface SpeciesResolver {

    /**
     * The return type is non-null, so every id must resolve to a Species.
     */
    fun resolve(speciesId: SpeciesId): Species
}
