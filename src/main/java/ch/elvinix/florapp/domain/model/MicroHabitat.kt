package ch.elvinix.florapp.domain.model

import java.io.Serializable

/**
 * Value object for micro habitats, compared by its ID only.
 */
class MicroHabitat(val id: MicroHabitatId, val code: String, val name: String, val normalizedName: String) : Serializable {
    /**
     * Code and names are ignored, so hashCode must also use the id alone.
     */
    override fun equals(other: Any?) = other is MicroHabitat && other.id == id

    override fun hashCode(): Int {
        return id.hashCode()
    }
}
