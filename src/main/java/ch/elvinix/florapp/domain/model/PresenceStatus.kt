/*
 * Presence status value object whose equality and hash depend only on its id.
 */
package ch.elvinix.florapp.domain.model

import java.io.Serializable

class PresenceStatus(private val id: PresenceStatusId, val name: String, private val description: String) : Serializable {

    override fun equals(other: Any?): Boolean {
        return other is PresenceStatus && other.id == id
    }

    override fun hashCode() = id.hashCode()

}
