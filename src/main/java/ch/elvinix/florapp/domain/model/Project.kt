/*
 * Project node that may have a parent project; equality and hash depend only on id.
 */
package ch.elvinix.florapp.domain.model

import java.io.Serializable

class Project(val id: ProjectId, val name: String, val selectable: Boolean, val parentId: ProjectId?) : Serializable {

    override fun equals(other: Any?): Boolean {
        return other is Project && other.id == id
    }

    override fun hashCode() = id.value

}
