package ch.elvinix.florapp.domain.model

import java.io.Serializable

class SpecialLocation(val id: SpecialLocationId, val code: String, val name: String) : Serializable {

    /**
     * Equality and hash use only id, not code or name.
     */
    override fun equals(other: Any?): Boolean {
        return other is SpecialLocation && other.id == id
    }

    override fun hashCode() = id.hashCode()

}
