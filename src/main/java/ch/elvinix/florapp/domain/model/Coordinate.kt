package ch.elvinix.florapp.domain.model

import java.io.Serializable

/**
 * WGS84 point in degrees. A data class, so it compares by value and can be destructured into
 * latitude and longitude.
 */
data class Coordinate(val latitude: Double, val longitude: Double) : Serializable
