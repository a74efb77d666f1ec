/*
 * Holds one coordinate with optional translated text as a shape.
 */
package ch.elvinix.florapp.domain.model.missions

import ch.elvinix.florapp.domain.model.Coordinate
import ch.elvinix.florapp.domain.model.CoordinateBounds
import ch.elvinix.florapp.domain.model.TranslatedItem
import java.io.Serializable
import java.util.Arrays

class GeometryPoint(
    val coordinate: Coordinate,
    val text: TranslatedItem<String>?
) : GeometryObject(), Serializable {

    /**
     * The bounds have both corners on the same coordinate and are computed once, at construction.
     */
    override val bounds = CoordinateBounds(coordinate, coordinate)

    override fun equals(other: Any?) =
        other is GeometryPoint
                && other.coordinate == coordinate
                && other.text == text

    /**
     * Hashes the same two fields that equals compares, so equal points hash alike; a null text
     * hashes without error.
     */
    override fun hashCode() = Arrays.hashCode(arrayOf(coordinate, text))
}
