/*
 * Treats an ordered list of coordinates as a polyline, with value equality taken from that list.
 */
package ch.elvinix.florapp.domain.model.missions

import ch.elvinix.florapp.domain.model.Coordinate
import ch.elvinix.florapp.domain.model.CoordinateBounds
import java.io.Serializable

class GeometryPolyline(val coordinates: List<Coordinate>) : GeometryObject(), Serializable {

    /**
     * Recomputed on each access by feeding every point to a fresh builder, so each read costs one
     * pass over the list.
     */
    override val bounds: CoordinateBounds
        get() = CoordinateBounds.Builder().also { builder ->
            coordinates.forEach { builder.include(it) }
        }.build()

    /**
     * Same points in the same order are required; a polygon with identical coordinates is never
     * equal.
     */
    override fun equals(other: Any?) =
        other is GeometryPolyline && other.coordinates == coordinates

    override fun hashCode() = coordinates.hashCode()
}
