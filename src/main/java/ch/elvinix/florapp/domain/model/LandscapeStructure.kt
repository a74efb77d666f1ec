/*
 * Holds a landscape structure with its code and names; two instances are equal when their ids are
 * equal.
 */
package ch.elvinix.florapp.domain.model

import java.io.Serializable

class LandscapeStructure(val id: LandscapeStructureId,
                         public val code: String,
                         val name: String,
                         val normalizedName: String) : Serializable {

    override fun equals(other: Any?): Boolean {
        return when (other) {
            is LandscapeStructure -> other.id == id
            else -> false
        }
    }

    /**
     * Returns the raw id value, which keeps hashing consistent with equals.
     */
    override fun hashCode(): Int {
        return id.value
    }

}
