/*
 * Pairs a translated mission type name with its id. equals compares only the ids and hashCode uses
 * only the wrapped id value, so the translations never affect equality or hashing.
 */
package ch.elvinix.florapp.domain.model.missions

import ch.elvinix.florapp.domain.model.TranslatedItem

import java.io.Serializable

class MissionTypeName(
    val id: MissionTypeNameId,
    val name: TranslatedItem<String>
) : Serializable {
    override fun equals(other: Any?): Boolean {
        return other is MissionTypeName && other.id == id
    }

    override fun hashCode(): Int {
        return id.value.hashCode()
    }
}
