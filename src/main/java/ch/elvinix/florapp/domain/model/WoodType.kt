/*
 * Named wood type whose equality and hash use only id, ignoring name.
 */
package ch.elvinix.florapp.domain.model

import java.io.Serializable

class WoodType(val id: WoodTypeId, val name: String?) : Serializable {
    override fun equals(other: Any?) = (other is WoodType) && (other.id == id)
    override fun hashCode() = id.hashCode()
}
