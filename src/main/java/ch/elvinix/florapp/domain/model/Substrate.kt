package ch.elvinix.florapp.domain.model

import java.io.Serializable

/**
 * Substrate domain object.
 *
 * @property id substrate identifier
 * @property code substrate code
 * @property speciesGroup species group
 * @property name substrate name
 * @property normalizedName normalized name
 * @property parentId parent substrate identifier
 * @property wood the substrate is wood
 * @property deprecated the substrate is deprecated
 */
class Substrate(
    val id: SubstrateId,
    val code: String,
    val speciesGroup: SpeciesGroup,
    val name: String,
    val normalizedName: String,
    val parentId: SubstrateId?,
    val wood: Boolean,
    val deprecated: Boolean
) : Serializable {
    /**
     * Equality uses the id alone. Code, name, group, parent and flags are ignored.
     */
    override fun equals(other: Any?): Boolean {
        return other is Substrate && other.id == id
    }

    /**
     * The raw integer id is the hash, so substrates with the same id value hash alike.
     */
    override fun hashCode(): Int {
        return id.value
    }
}
