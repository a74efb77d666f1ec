/*
 * Maps string ids to the sources a marker color can be based on.
 */
package ch.elvinix.florapp.domain.model.missions

enum class MissionMarkerColorSource(val id: String) {
    DEFAULT("default"), STATUS("status"), PROGRESS("progress");

    companion object {
        /**
         * Returns null for an unknown id, and the match is exact and case-sensitive.
         */
        fun fromId(id: String) = entries.firstOrNull { it.id == id }
    }
}
