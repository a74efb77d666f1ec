package ch.elvinix.florapp.domain.model

import java.io.Serializable

/**
 * Species group.
 *
 * @property id species group identifier
 * @property name species group name
 */
class SpeciesGroup(
    val id: SpeciesGroupId,
    val name: String
) : Serializable {
    /**
     * These flags are computed once from the id when the object is built. The name plays no part
     * in them.
     */
    val isPlants = id == PLANTS
    val isMosses = id == MOSSES
    val isLichens = id == LICHENS
    val isMushrooms = id == MUSHROOMS
    val isStoneworts = id == STONEWORTS

    /** Function to retrieve the abundance types for each species group. */
    fun getAbundanceType(): AbundanceType {
        // Mosses, lichens and any id not listed here get NONE.
        return when {
            id == PLANTS -> AbundanceType.NORMAL
            id == MUSHROOMS -> AbundanceType.SPOROCARPS
            id == STONEWORTS -> AbundanceType.NORMAL
            else -> AbundanceType.NONE
        }
    }

    /** Function to retrieve the phenology types for each species group. */
    fun getPhenologyType(): PhenologyType {
        // Only plants and mosses have a phenology. Every other id, including unlisted ones, gets
        // NONE.
        return when {
            id == PLANTS -> PhenologyType.NORMAL
            id == MOSSES -> PhenologyType.REDUCED
            else -> PhenologyType.NONE
        }
    }

    /**
     * Equality uses the id alone, so two groups with the same id but different names are equal.
     */
    override fun equals(other: Any?): Boolean {
        return other is SpeciesGroup && other.id == id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    companion object {
        /** Plants. */
        val PLANTS: SpeciesGroupId = SpeciesGroupId("plants")
        /** Mosses. */
        val MOSSES: SpeciesGroupId = SpeciesGroupId("mosses")
        /** Lichens. */
        val LICHENS: SpeciesGroupId = SpeciesGroupId("lichens")
        /** Mushrooms. */
        val MUSHROOMS: SpeciesGroupId = SpeciesGroupId("mushrooms")
        /** Stoneworts. */
        val STONEWORTS: SpeciesGroupId = SpeciesGroupId("stoneworts")
    }
}
