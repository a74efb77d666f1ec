/*
 * Pairs an identification book identifier with a name; equals and hashCode ignore the name and
 * look only at the identifier.
 */
package ch.elvinix.florapp.domain.model

import java.io.Serializable

class IdentificationBook(val id: IdentificationBookId, val name: String) : Serializable {

    override fun equals(other: Any?): Boolean {
        return when (other) {
            is IdentificationBook -> other.id == id
            else -> false
        }
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

}
