/*
 * A protocol with numeric id, version and translated description; equals and hashCode use only the
 * id, so the version and description never affect them.
 */
package ch.elvinix.florapp.domain.model.missions

import ch.elvinix.florapp.domain.model.TranslatedItem

import java.io.Serializable

class Protocol(
    val id: Int,
    val version: String,
    val description: TranslatedItem<String>
) : Serializable {
    override fun equals(other: Any?): Boolean {
        return other is Protocol && other.id == id
    }

    override fun hashCode(): Int {
        return id
    }
}
