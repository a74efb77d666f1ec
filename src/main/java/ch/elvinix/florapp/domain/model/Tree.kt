/*
 * Named tree whose equality and hash use only id, ignoring name.
 */
package ch.elvinix.florapp.domain.model

import java.io.Serializable

class Tree(val id: TreeId, val name: String?) : Serializable {
    override fun equals(other: Any?) = (other is Tree) && (other.id == id)
    override fun hashCode() = id.hashCode()
}
