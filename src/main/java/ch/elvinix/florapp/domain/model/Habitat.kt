package ch.elvinix.florapp.domain.model

import java.io.Serializable

class Habitat(val id: HabitatId, val code: String, val name: String, val description: String?) : Serializable {

    /**
     * Equality and hash use only id, not code, name or description.
     */
    override fun equals(other: Any?): Boolean {
        return other is Habitat && other.id == id
    }

    override fun hashCode() = id.hashCode()

}
