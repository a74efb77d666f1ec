/*
 * A versioned topic with translated name and priority; equals and hashCode use only the id, so
 * version, name and priority never affect them.
 */
package ch.elvinix.florapp.domain.model.missions

import ch.elvinix.florapp.domain.model.TranslatedItem

import java.io.Serializable

class Topic(
    val id: TopicId,
    val version: String,
    val name: TranslatedItem<String>,
    val priority: Int
) : Serializable {
    override fun equals(other: Any?): Boolean {
        return other is Topic && other.id == id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }
}
