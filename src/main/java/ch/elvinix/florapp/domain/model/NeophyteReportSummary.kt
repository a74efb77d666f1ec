/*
 * Identifies a summary cell by type, x, y and resolution, and converts the offset x and y to WGS84
 * once when built.
 */
package ch.elvinix.florapp.domain.model

import ch.elvinix.florapp.net.request.NeophyteReportResolution
import ch.elvinix.florapp.util.coordinates.LV95
import java.io.Serializable
import java.util.Objects

/**
 * [equals] and [hashCode] are determined only by the key attributes type, x, y and resolution.
 */
class NeophyteReportSummary(val type: NeophyteReportSummaryType, val x: Double, val y: Double, val resolution: NeophyteReportResolution): Serializable {
    val location = LV95.toWGS84(1_000_000 + x, 2_000_000 + y)

    override fun equals(other: Any?): Boolean {
        return other is NeophyteReportSummary && other.type == type && other.x == x && other.y == y && other.resolution == resolution
    }

    /**
     * Hashes the type's id and the resolution's size rather than the objects themselves, once at
     * construction.
     */
    private val cachedHashcode = Objects.hash(type.id, x, y, resolution.size)

    override fun hashCode(): Int {
        return cachedHashcode
    }
}
