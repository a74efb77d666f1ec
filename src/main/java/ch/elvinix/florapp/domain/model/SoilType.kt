/*
 * Soil type value object; equality and hash depend only on id, not code or names.
 */
package ch.elvinix.florapp.domain.model

import java.io.Serializable

class SoilType(val id: SoilTypeId, val code: String, val name: String, val normalizedName: String) : Serializable {

    override fun equals(other: Any?): Boolean {
        return other is SoilType && other.id == id
    }

    override fun hashCode() = id.hashCode()

}
