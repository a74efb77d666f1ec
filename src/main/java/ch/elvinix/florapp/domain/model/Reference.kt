/*
 * Reference value object tied to a species group and root species; equality and hash depend only
 * on id.
 */
package ch.elvinix.florapp.domain.model

import java.io.Serializable

class Reference(
    val id: ReferenceId,
    val name: String,
    val speciesGroup: SpeciesGroup,
    val rootSpecies: SpeciesId,
    val default: Boolean
) : Serializable {

    override fun equals(other: Any?): Boolean {
        return other is Reference && other.id == id
    }

    override fun hashCode() = id.hashCode()

    companion object {
        // Identifiers of the two known references, with ids 1 and 2; only the second is accessible
        // outside the class.
        private val FLORA_HELVETICA_2012 = ReferenceId(1)
        val FLORA_HELVETICA_2018 = ReferenceId(2)
    }
}
