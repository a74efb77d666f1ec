/*
 * Converts between the app's Coordinate, CoordinateBounds and LocationInfo, the map library's
 * LatLng types and Android Location. It also offsets a LatLng by meters using a flat-earth
 * approximation.
 */
package ch.elvinix.florapp.util.extension

import android.location.Location
import ch.elvinix.florapp.domain.model.Coordinate
import ch.elvinix.florapp.domain.model.CoordinateBounds
import ch.elvinix.florapp.domain.model.LocationInfo
import ch.elvinix.florapp.domain.model.LocationSource
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import java.util.Date
import kotlin.math.PI
import kotlin.math.cos

val coordinateZero = Coordinate(0.0, 0.0)

val coordinateBoundsZero = CoordinateBounds(coordinateZero, coordinateZero)

val latLngZero = LatLng(0.0, 0.0)

private val LatLngBoundsZero = LatLngBounds(latLngZero, latLngZero)

/**
 * Degrees of latitude per meter; addDistance uses this same factor for both axes.
 */
private const val METER_TO_DEGREE_LATITUDE = 8.983152841195214E-6

private const val DEGREE_TO_RADIANS = PI / 180.0

private fun addDistanceToLatitude(latitude: Double, distanceMeters: Double): Double {
    return latitude + distanceMeters * METER_TO_DEGREE_LATITUDE
}

private fun addDistanceToLongitude(
    latitude: Double,
    longitude: Double,
    distanceMeters: Double
): Double {
    // Dividing by cos(latitude) widens the longitude step away from the equator. At latitude 60,
    // cos is 0.5, so 100 meters east moves twice as many degrees as 100 meters north; near ±90 the
    // cosine approaches 0 and the step grows without bound.
    return longitude + distanceMeters * METER_TO_DEGREE_LATITUDE / cos(latitude * DEGREE_TO_RADIANS)
}

/**
 * Both offsets use the starting latitude, not the latitude after the north shift.
 */
fun LatLng.addDistance(eastMeters: Double, northMeters: Double): LatLng {
    return LatLng(
        addDistanceToLatitude(latitude, northMeters),
        addDistanceToLongitude(latitude, longitude, eastMeters)
    )
}

fun LatLng.toCoordinate(): Coordinate {
    return Coordinate(latitude, longitude)
}

fun LatLngBounds.toCoordinateBounds(): CoordinateBounds {
    return CoordinateBounds(
        southwest.toCoordinate(),
        northeast.toCoordinate()
    )
}

fun Coordinate.toLatLng(): LatLng {
    return LatLng(latitude, longitude)
}

fun CoordinateBounds.toLatLngBounds(): LatLngBounds {
    return LatLngBounds(
        southWest.toLatLng(),
        northEast.toLatLng()
    )
}

fun LocationInfo.toLatLng(): LatLng {
    return LatLng(latitude, longitude)
}

fun LocationInfo.toCoordinate(): Coordinate {
    return Coordinate(latitude, longitude)
}

fun LocationInfo.toLocation(): Location {
    // Only latitude, longitude, accuracy and time are copied, and the provider name is the fixed
    // string given here.
    val location = Location("LocationInfo")
    location.latitude = latitude
    location.longitude = longitude
    location.accuracy = accuracy
    location.time = time.time
    return location
}

fun Location.toLocationInfo(source: LocationSource): LocationInfo {
    return LocationInfo(
        latitude,
        longitude,
        accuracy,
        Date(time),
        source
    )
}
