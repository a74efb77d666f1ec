/*
 * Exercises the tracklog recording service under Robolectric: fine location permission is granted,
 * the service comes from the dependency provider, and GPS fixes are fed in through the shadow
 * LocationManager. The first test checks that obtaining the service closes a tracklog saved open,
 * and that only fixes passing the accuracy, distance and speed checks are stored. The second
 * checks that deleting the recording tracklog removes the GPS listener and the tracklog itself.
 * Every fix is followed by a settle, so the service has handled it before the next one arrives.
 */
package ch.elvinix.florapp.domain

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import ch.elvinix.florapp.AppTest
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.domain.model.Tracklog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class TracklogServiceTest : AppTest() {

    @Test
    fun aFixIsRecordedOnlyWhenPreciseSlowEnoughAndTwoMetresOnAndAnOpenTracklogIsClosedAtStart() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val domainService = DependencyProvider.domainService(app)
        // left open by an earlier run of the app
        val earlier = Tracklog("earlier", false)
        domainService.saveTracklog(earlier)

        val service = DependencyProvider.tracklogService(app)
        // Only obtaining the service has run so far, yet the tracklog saved open above is already
        // closed.
        assertTrue(domainService.tracklogs().single().closed)
        service.startNewTracklog(Tracklog("walk", false))
        settle()
        fix(0.0, 5f)
        fix(3.0, 30f) // 30 m accuracy
        fix(1.0, 5f) // 1 m from the last recorded fix
        fix(60.0, 5f, afterMillis = 0) // 60 m in a few seconds
        fix(5.0, 5f)
        service.stopTracklog()

        val walk = domainService.tracklogs().first { it.name == "walk" }
        // Turns each stored latitude back into metres north, at 9e-6 degrees a metre as fix writes
        // it: 46.95 + 5 * 9e-6 rounds to 5.
        val north = domainService.tracklog(walk.id!!)!!.locations.map { Math.round((it.latitude - 46.95) / 9e-6) }
        // The first fix and the last remain. The 30 m accuracy, the 1 m step and the 60 m jump
        // with no wait are dropped, and the last fix is 5 m from the first recorded one.
        assertEquals(listOf(0L, 5L), north)
    }

    @Test
    fun deletingTheRecordingTracklogStopsTheGpsAndLeavesNoTracklog() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val domainService = DependencyProvider.domainService(app)
        DependencyProvider.tracklogService(app).startNewTracklog(Tracklog("walk", false))
        settle()
        val gps = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        // Starting a tracklog has registered a GPS listener, so the empty check after the deletion
        // is meaningful.
        assertTrue(gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isNotEmpty())

        val walk = domainService.tracklogs().single().id!!
        domainService.deleteTracklog(walk)
        // Settles again so the deletion can reach the recording service before the listeners are
        // checked.
        settle()
        assertTrue(gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty())
        assertNull(domainService.tracklog(walk))
    }

    /** A GPS fix the given metres north of the start, the given time after the last one. */
    private fun fix(metresNorth: Double, accuracy: Float, afterMillis: Long = 1000) {
        // The sleep comes before the fix, so afterMillis is the real time since the previous fix;
        // with the default of 1000 ms, the 5 m fix arrives one second after the 1 m one.
        Thread.sleep(afterMillis)
        val locationManager = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).also {
            // About 9e-6 degrees of latitude make one metre, so metresNorth maps linearly to
            // latitude while longitude stays fixed.
            it.latitude = 46.95 + metresNorth * 9e-6
            it.longitude = 7.44
            it.accuracy = accuracy
        })
        settle()
    }
}
