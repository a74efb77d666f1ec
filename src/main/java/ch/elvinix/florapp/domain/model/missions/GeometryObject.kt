/*
 * Base type for serializable shapes that each report their enclosing coordinate bounds.
 */
package ch.elvinix.florapp.domain.model.missions

import ch.elvinix.florapp.domain.model.CoordinateBounds
import java.io.Serializable

abstract class GeometryObject : Serializable {
    abstract val bounds: CoordinateBounds
}
