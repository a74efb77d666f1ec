/*
 * Maps WGS84 latitude and longitude in degrees to a planar XY pair using one fixed polynomial,
 * with no iteration.
 */
package ch.elvinix.florapp.util.coordinates

import kotlin.math.pow

object LV03 {
    @JvmStatic
    fun fromWGS84(lat: Double, lng: Double): XY {
        val phi: Double = 3600 * lat
        val lam: Double = 3600 * lng

        // The arcsecond values are shifted and divided by 10000; if both primes are 0, the result
        // is exactly (200147.07, 600072.37).
        val phiprime: Double = (phi - 169028.66) / 10000
        val lamprime: Double = (lam - 26782.5) / 10000

        return XY(
            200147.07 + 308807.95 * phiprime + 3745.25 * (lamprime).pow(2) + 76.63 * (phiprime).pow(2) - 194.56 * (lamprime).pow(
                2
            ) * phiprime + 119.79 * phiprime.pow(3),
            600072.37 + 211455.93 * lamprime - 10938.51 * lamprime * phiprime - 0.36 * lamprime * (phiprime).pow(
                2
            ) - 44.54 * lamprime.pow(3)
        )
    }
}
