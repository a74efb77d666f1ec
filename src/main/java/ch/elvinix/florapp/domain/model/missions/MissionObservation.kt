/*
 * Serializable record of one observation tied to a mission: where, when and by whom it was made,
 * what was seen, and its pictures. Identity rests on the remote id alone.
 */
package ch.elvinix.florapp.domain.model.missions

import ch.elvinix.florapp.domain.model.Abundance
import ch.elvinix.florapp.domain.model.Coordinate
import ch.elvinix.florapp.domain.model.ObservationRemoteId
import ch.elvinix.florapp.domain.model.Presence
import ch.elvinix.florapp.domain.model.TranslatedItem
import java.io.Serializable
import java.net.URL
import java.util.Date

class MissionObservation(
    val id: ObservationRemoteId,
    val coordinates: Coordinate,
    val coordinatePrecision: Float,
    val date: Date,
    val observer: String?,
    val abundance: Abundance?,
    val presence: Presence,
    val certain: Boolean,
    val text: TranslatedItem<String>?,
    val pictures: List<URL>,
) : Serializable {

    /**
     * Two observations are equal whenever their remote ids match, even if other fields differ, so
     * sets and maps keep one entry per id.
     */
    override fun equals(other: Any?): Boolean {
        return other is MissionObservation && other.id == id
    }

    /**
     * Hashes only the id, which keeps it consistent with equals.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }
}
