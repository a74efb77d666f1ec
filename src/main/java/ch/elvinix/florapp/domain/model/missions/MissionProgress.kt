/*
 * Progress levels, each with a string id; fromId returns the entry with that id, or null for an
 * unknown id.
 */
package ch.elvinix.florapp.domain.model.missions

enum class MissionProgress(val id: String) {
    UNDEFINED("undefined"),
    NOT_STARTED("not-started"),
    STARTED("started"),
    ADVANCED("advanced"),
    WELL_ADVANCED("well-advanced");

    companion object {
        fun fromId(id: String) = entries.firstOrNull { it.id == id }
    }
}
