/*
 * Converts WGS84 latitude and longitude in degrees to a planar pair and back, each way by either a
 * polynomial or a precise chain. The precise forward chain shifts the datum from WGS84 to
 * Bessel1841 through geocentric Cartesian coordinates, maps that ellipsoid onto a sphere, rotates
 * around the origin b0 and lambda0, then projects to the plane. toWGS84Precise runs the same steps
 * in reverse. Both directions read the same private constants, so changing one affects both.
 */
package ch.elvinix.florapp.util.coordinates

import ch.elvinix.florapp.domain.model.Coordinate
import kotlin.math.PI
import kotlin.math.asin
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

object LV95 {

    /**
     * In both paths the first XY component carries the 1200000 offset and the second carries the
     * 2600000 offset.
     */
    fun fromWGS84(lat: Double, lng: Double, precise: Boolean = true): XY {
        return if (precise) {
            fromWGS84Precise(lat, lng)
        } else {
            fromWGS84Approx(lat, lng)
        }
    }

    /**
     * The argument named easting is offset by 1200000, so it must be the first XY component that
     * fromWGS84 returns, and northing the second; the result is latitude, then longitude, in
     * degrees.
     */
    fun toWGS84(easting: Double, northing: Double, precise: Boolean = true): Coordinate {
        return if (precise) {
            toWGS84Precise(easting, northing)
        } else {
            toWGS84Approx(easting, northing)
        }
    }

    private fun fromWGS84Approx(lat: Double, lng: Double): XY {
        val phi: Double = 3600 * lat
        val lam: Double = 3600 * lng

        val phiPrime: Double = (phi - 169028.66) / 10000
        val lamPrime: Double = (lam - 26782.5) / 10000

        // This is the same polynomial as LV03.fromWGS84, with constant terms larger by 1000000 and
        // 2000000.
        val x = (
                1200147.07 +
                        308807.95 * phiPrime +
                        3745.25 * lamPrime.pow(2) +
                        76.63 * phiPrime.pow(2) -
                        194.56 * lamPrime.pow(2) * phiPrime +
                        119.79 * phiPrime.pow(3)
                )

        val y = (
                2600072.37 +
                        211455.93 * lamPrime -
                        10938.51 * lamPrime * phiPrime -
                        0.36 * lamPrime * phiPrime.pow(2) -
                        44.54 * lamPrime.pow(3)
                )

        return XY(x, y)
    }

    private fun fromWGS84Precise(lat: Double, lng: Double): XY {
        // Degrees become radians here, and the datum shift returns Bessel1841 latitude and
        // longitude in radians.
        val (phi, lam) = wgs84EllipsoidToBessel1841Ellipsoid(lat * PI / 180, PI * lng / 180)
        val sinPhi = sin(phi)

        // ellipsoid to sphere
        val s = ln(tan(phi / 2 + PI / 4)) * 1.00072913843038
        // phiSphere adds an eccentricity correction based on E to the scaled isometric latitude s.
        val phiSphere = (atan(
            exp(s - E * 1.00072913843038 * ln((1 + E * sinPhi) / (1 - E * sinPhi)) / 2 + 0.0030667323772751)
        ) - PI / 4) * 2
        val lamSphere = (lam - lambda0) * 1.00072913843038

        // sphere to pseudo-equatorial system
        val lamBar = atan(sin(lamSphere) / (sin(b0) * tan(phiSphere) + cos(b0) * cos(lamSphere)))
        // phiBar and lamBar lie in a system rotated by b0; when phiSphere equals b0 and lamSphere
        // is 0, both come out 0.
        val phiBar = asin(cos(b0) * sin(phiSphere) - sin(b0) * cos(phiSphere) * cos(lamSphere))

        // sphere to plane
        val xs = ln((sin(phiBar) + 1) / (1 - sin(phiBar))) * 6378815.90365 / 2

        // xs is a Mercator-style projection of phiBar; phiBar 0 gives ln 1, so xs is 0, and with
        // lamBar 0 the result is exactly (1200000, 2600000).
        return XY(xs + 1200000.0, lamBar * 6378815.90365 + 2600000.0)
    }

    private fun toWGS84Approx(easting: Double, northing: Double): Coordinate {
        val y = (northing - 2600000) / 1000000
        val x = (easting - 1200000) / 1000000

        return Coordinate(
            (16.9023892 +
                    3.238272 * x -
                    0.270978 * y.pow(2) -
                    0.002528 * x.pow(2) -
                    0.0447 * y.pow(2) * x -
                    0.0140 * x.pow(3)) * 100 / 36,
            (2.6779094 +
                    4.728982 * y +
                    0.791484 * y * x +
                    0.1306 * y * x.pow(2) -
                    0.0436 * y.pow(3)) * 100 / 36)
    }

    private fun toWGS84Precise(easting: Double, northing: Double): Coordinate {
        // Both offsets are divided by the same radius that fromWGS84Precise multiplies by, which
        // undoes its final scaling.
        val ys = (northing - 2600000) / 6378815.90365
        val xs = (easting - 1200000) / 6378815.90365

        // plane to sphere
        val phiPrimeZero = (atan(exp(xs)) - PI / 4) * 2
        val phiPrime = asin(cos(b0) * sin(phiPrimeZero) + sin(b0) * cos(phiPrimeZero) * cos(ys))
        val l1prime = atan(sin(ys) / (cos(b0) * cos(ys) - sin(b0) * tan(phiPrimeZero)))
        val lamPrime = lambda0 + l1prime / 1.00072913843038

        // sphere to ellipsoid, approximated iteratively
        var phi = phiPrime

        // first depends only on phiPrime; each of the five fixed passes starts from the previous
        // phi (initially phiPrime), and there is no convergence test.
        for (i in 0 until 5) {
            val first = (ln(tan(phiPrime / 2.0 + PI / 4)) - 0.0030667323772751) * 0.9992713928251118
            phi = atan(exp(first + E * ln(tan(asin(sin(phi) * E) / 2.0 + PI / 4)))) * 2 - PI / 2
        }

        val wgs = bessel1841EllipsoidToWGS84Ellipsoid(phi, lamPrime)

        return Coordinate(wgs.latitude * 180 / PI, wgs.longitude * 180 / PI)
    }

    /**
     * Height is taken as 0, so the point lies on the ellipsoid surface; nu is the prime-vertical
     * radius, and z is scaled by (1 - e2).
     */
    private fun ellipsoidToGeocentricCartesian(lat: Double, lng: Double, ellipsoid: Ellipsoid): XYZ {
        val sinLat: Double = sin(lat)

        val denominator: Double = sqrt(1 - ellipsoid.e2 * sinLat * sinLat)

        val nu: Double = ellipsoid.a / denominator

        val x = nu * cos(lat) * cos(lng)
        val y = nu * cos(lat) * sin(lng)
        val z: Double = (nu * (1 - ellipsoid.e2)) * sin(lat)

        return XYZ(x, y, z)
    }

    private fun geocentricCartesianToEllipsoid(xyz: XYZ, ellipsoid: Ellipsoid): Coordinate {
        val x: Double = xyz.x
        val y: Double = xyz.y
        val z: Double = xyz.z

        val lng = atan(y / x)

        val eSq2 = ellipsoid.e2 / (1 - ellipsoid.e2)

        val b = ellipsoid.a * (1 - ellipsoid.f)
        val xyhyp = sqrt(x * x + y * y)

        // theta is an auxiliary angle that lets latitude be computed in one closed-form step
        // instead of by iteration.
        val theta = atan(ellipsoid.a * z / (xyhyp * b))

        val lat = atan(
            (z + eSq2 * b * sin(theta).pow(3)) /
                    (xyhyp - ellipsoid.e2 * ellipsoid.a * cos(theta).pow(3))
        )

        return Coordinate(lat, lng)
    }

    /**
     * xyz is freshly built by ellipsoidToGeocentricCartesian, so changing it in place alters no
     * shared state; subtracting originDelta here and adding it in the reverse function makes the
     * two shifts mirror each other.
     */
    private fun wgs84EllipsoidToBessel1841Ellipsoid(lat: Double, lng: Double): Coordinate {
        val xyz = ellipsoidToGeocentricCartesian(lat, lng, wgs84)
        xyz.x -= originDelta.x
        xyz.y -= originDelta.y
        xyz.z -= originDelta.z

        return geocentricCartesianToEllipsoid(xyz, bessel1841)
    }

    private fun bessel1841EllipsoidToWGS84Ellipsoid(lat: Double, lng: Double): Coordinate {
        val xyz = ellipsoidToGeocentricCartesian(lat, lng, bessel1841)
        xyz.x += originDelta.x
        xyz.y += originDelta.y
        xyz.z += originDelta.z

        return geocentricCartesianToEllipsoid(xyz, wgs84)
    }

    /**
     * For example, dms2dd(7.0, 26.0, 22.5) is 7 + 0.43333 + 0.00625, about 7.43958.
     */
    private fun dms2dd(degrees: Double, minutes: Double, seconds: Double): Double {
        return degrees + (minutes / 60) + (seconds / 3600)
    }

    private data class XYZ(var x: Double, var y: Double, var z: Double)

    private class Ellipsoid(val a: Double, val e2: Double, private val fInv: Double) {
        val e = sqrt(e2)
        val f = 1 / fInv
    }

    // Bessel1841 ellipsoid
    private val bessel1841 = Ellipsoid(6377397.155, 0.006674372230614, 299.15281285)

    // WGS84 ellipsoid
    private val wgs84 = Ellipsoid(6378137.0, 0.006694379990197, 298.257223563)

    /**
     * These values are added to Bessel1841 geocentric coordinates to reach WGS84, and subtracted
     * to go the other way.
     */
    private val originDelta = XYZ(674.374, 15.056, 405.346)

    // projection origin
    private val b0 = dms2dd(46.0, 54.0, 27.83324844) * PI / 180
    private val lambda0 = dms2dd(7.0, 26.0, 22.5) * PI / 180
    /**
     * Properties initialize in textual order, so E must stay below bessel1841, or it would read it
     * before it is set.
     */
    private val E = bessel1841.e
}
