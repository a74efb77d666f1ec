/*
 * Represents a neophyte occurrence at offset LV95 coordinates with its species and their dated
 * observations, and finds the nearest neighbour in a screen direction. Each occurrence converts x
 * and y to WGS84 once at construction. closestOccurrence uses those degrees to decide which side a
 * neighbour lies on and the raw x and y to score its distance. Equality and hash use only x and y.
 */
package ch.elvinix.florapp.domain.model

import ch.elvinix.florapp.util.coordinates.LV95
import java.io.Serializable
import java.util.Date
import java.util.Objects
import kotlin.math.abs

class NeophyteReportOccurrence(
        val x: Double,
        val y: Double,
        val species: List<OccurrenceSpecies>
) : Serializable {
    val location = LV95.toWGS84(1_000_000 + x, 2_000_000 + y)

    override fun equals(other: Any?): Boolean {
        return other is NeophyteReportOccurrence && x == other.x && y == other.y
    }

    /**
     * Computed once from the same x and y that equals compares; species never affect equality or
     * the hash.
     */
    private val cachedHashCode = Objects.hash(x, y)

    override fun hashCode(): Int {
        return cachedHashCode
    }

    enum class Direction {
        LEFT,
        RIGHT,
        UP,
        DOWN
    }

    class Observation(val date: Date, val presence: Presence?, val abundance: Abundance?, val control: Control?)
        : Serializable

    class OccurrenceSpecies(val species: Species, val observations: List<Observation>) : Serializable

    companion object {
        fun closestOccurrence(
                occurrences: List<NeophyteReportOccurrence>,
                select: NeophyteReportOccurrence,
                direction: Direction
        ): NeophyteReportOccurrence? {
            var closestOccurrence: NeophyteReportOccurrence? = null
            var closestDistance = Double.MAX_VALUE
            for (occurrence in occurrences) {
                // Skips the selected occurrence and any other with the same x and y, since equals
                // compares only those.
                if (occurrence == select) {
                    continue
                }
                val isCandidate = when(direction) {
                    Direction.LEFT -> occurrence.location.longitude < select.location.longitude
                    Direction.RIGHT -> occurrence.location.longitude > select.location.longitude
                    Direction.UP -> occurrence.location.latitude > select.location.latitude
                    Direction.DOWN -> occurrence.location.latitude < select.location.latitude
                }
                if (!isCandidate) {
                    continue
                }
                val dx = abs(occurrence.x - select.x)
                val dy = abs(occurrence.y - select.y)
                val ratio = when (direction) {
                    // select the occurrence located in the direction of the view with smallest x, y difference
                    // use these calculation so that the difference in direction is scaled by actual diff of x and y
                    Direction.LEFT, Direction.RIGHT -> if (dy != 0.0) dx / dy else 1.0
                    Direction.UP, Direction.DOWN -> if (dx != 0.0) dy / dx else 1.0
                }
                // Squared distance scaled by one plus the ratio: for LEFT, dx 3 and dy 4 score
                // 25*1.75 = 43.75, while dx 4 and dy 0 use ratio 1.0 and score 32, so the latter
                // wins.
                val distance = (dx * dx + dy * dy) * (1 + ratio)
                // The strict comparison keeps the first of equally scored candidates, and with no
                // candidate or an empty list null is returned.
                if (distance < closestDistance) {
                    closestOccurrence = occurrence
                    closestDistance = distance
                }
            }
            return closestOccurrence
        }
    }
}
