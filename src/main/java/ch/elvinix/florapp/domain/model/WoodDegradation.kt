package ch.elvinix.florapp.domain.model

import java.io.Serializable

class WoodDegradation(val id: WoodDegradationId, val name: String, val description: String) : Serializable {

    /**
     * Equality and hash use only id, not name or description.
     */
    override fun equals(other: Any?): Boolean {
        return other is WoodDegradation && other.id == id
    }

    override fun hashCode() = id.hashCode()

}
