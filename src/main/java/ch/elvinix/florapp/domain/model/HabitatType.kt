/*
 * Describes a habitat type with plain and normalized names plus an optional info link, and treats
 * two instances as equal when their ids are equal.
 */
package ch.elvinix.florapp.domain.model

import java.io.Serializable

class HabitatType(val id: HabitatTypeId,
                  val name: String,
                  val altName: String,
                  val normalizedName: String,
                  val normalizedAltName: String,
                  val infoUrl: String?
) : Serializable {

    /**
     * Gets the id formatted using dot-separated digits.
     * @return the dot-separated formatted id value
     */
    public val displayId: String by lazy {
        // Puts a dot between consecutive characters of the id's toString, so "123" becomes
        // "1.2.3"; lazy computes it once, on first access.
        id
            .toString()
            .fold(StringBuilder(id.toString().length * 2)) { idBuilder, character ->
                if (idBuilder.isNotEmpty()) idBuilder.append('.')
                idBuilder.append(character)
            }
            .toString()
    }

    override fun equals(other: Any?): Boolean {
        return when (other) {
            is HabitatType -> other.id == id
            else -> false
        }
    }

    /**
     * Uses the raw id value so that hashing agrees with equals, which compares only ids.
     */
    override fun hashCode(): Int {
        return id.value
    }

}
