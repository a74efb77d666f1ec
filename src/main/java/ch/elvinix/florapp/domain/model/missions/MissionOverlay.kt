/*
 * A named image of a given size, tied to a coordinate area and carrying a translated legend.
 */
package ch.elvinix.florapp.domain.model.missions

import ch.elvinix.florapp.domain.model.CoordinateBounds
import ch.elvinix.florapp.domain.model.TranslatedItem
import java.io.Serializable
import java.util.Arrays

class MissionOverlay(
    val imageName: String,
    val imageSize: Int,
    val area: CoordinateBounds,
    val legend: TranslatedItem<String>,
) : Serializable {
    /**
     * imageSize is left out, so overlays that differ only in size are equal.
     */
    override fun equals(other: Any?): Boolean = other is MissionOverlay &&
            other.imageName == this.imageName &&
            other.area == this.area &&
            other.legend == this.legend

    override fun hashCode(): Int {
        // Hashes the same three fields that equals compares, which keeps the two consistent.
        return Arrays.hashCode(arrayOf(imageName, area, legend))
    }
}
