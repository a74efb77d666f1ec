/*
 * Declares the lookup of the species that a given species can be confused with.
 */
package ch.elvinix.florapp.domain.repository

import ch.elvinix.florapp.domain.model.ConfusableSpecies
import ch.elvinix.florapp.domain.model.SpeciesId

interface ConfusionMatrixRepository {
    fun confusableSpecies(id : SpeciesId) : List<ConfusableSpecies>
}
