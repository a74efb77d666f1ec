/*
 * Mutable, serializable track record whose equality and hash depend only on id.
 */
package ch.elvinix.florapp.domain.model

import java.io.Serializable
import java.util.Date

open class Tracklog(
    var id: TracklogId?,
    var name: String?,
    val start: Date,
    val end: Date,
    var share: Boolean,
    var closed: Boolean,
    var synchronized: Boolean,
    val bounds: CoordinateBounds
) : Serializable {

    /**
     * Starts without an id; start and end both take the current time, and the bounds are one point
     * at 0, 0.
     */
    constructor(name: String?, share: Boolean) : this(
        id = null,
        name = name,
        start = Date(),
        end = Date(),
        share = share,
        closed = false,
        synchronized = false,
        bounds = CoordinateBounds(Coordinate(0.0, 0.0), Coordinate(0.0, 0.0))
    )

    override fun equals(other: Any?) = other is Tracklog && other.id == id

    override fun hashCode() = id?.hashCode() ?: 0
}
