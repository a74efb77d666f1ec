/*
 * Holds the latitude and longitude deltas returned by CoordinateBounds.span, with equality based
 * on both deltas.
 */
package ch.elvinix.florapp.domain.model

import com.google.android.gms.common.internal.Objects

import java.io.Serializable

/**
 * Extent of a coordinate range in latitude and longitude.
 */
class CoordinateSpan(val latitudeDelta: Double, val longitudeDelta: Double): Serializable {
    override fun equals(other: Any?): Boolean {
        if (other is CoordinateSpan) {
            // Compares the Doubles with IEEE semantics, so 0.0 equals -0.0 and a NaN delta never
            // equals anything.
            if (other.latitudeDelta == latitudeDelta && other.longitudeDelta == longitudeDelta) {
                return true
            }
        }
        return false
    }

    override fun hashCode(): Int {
        // Combines the same two fields that equals compares, using the Objects helper.
        return Objects.hashCode(latitudeDelta, longitudeDelta)
    }

    override fun toString(): String {
        return "CoordinateSpan(latitudeDelta=$latitudeDelta, longitudeDelta=$longitudeDelta)"
    }
}
