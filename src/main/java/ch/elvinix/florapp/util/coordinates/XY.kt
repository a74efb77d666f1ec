package ch.elvinix.florapp.util.coordinates

/**
 * Point in a Swiss projected system (LV03 or LV95), in metres: x is the northing and y the
 * easting, as in the Swiss convention. Compares by value, so it can key a map.
 */
data class XY(val x: Double, val y: Double)
