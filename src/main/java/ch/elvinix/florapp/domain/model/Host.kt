/*
 * Pairs a host identifier with a name; both equality and hash code depend only on the identifier.
 */
package ch.elvinix.florapp.domain.model

import java.io.Serializable

class Host(val id: HostId, val name: String) : Serializable {

    override fun equals(other: Any?): Boolean {
        return when (other) {
            is Host -> other.id == id
            else -> false
        }
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

}
