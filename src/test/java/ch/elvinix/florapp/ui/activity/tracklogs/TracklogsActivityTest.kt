/*
 * Records a tracklog on the map from simulated GPS fixes through start, pause, continue and stop.
 * It then renames, exports, shows and deletes that tracklog from the tracklogs screen, checking
 * the stored tracklog and the map's polylines and camera. Opening the map and each start or
 * continue of recording begin a location check, which checkLocation answers. The recording
 * control's dialogs are answered by dialogButton, row actions go through each row's popup menu via
 * menu, and the tracklogs screen's result is handed back to the map by hand.
 */
package ch.elvinix.florapp.ui.activity.tracklogs

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import ch.elvinix.florapp.AppTest
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.domain.model.Tracklog
import ch.elvinix.florapp.ui.activity.enablelocation.EnableLocationActivity
import ch.elvinix.florapp.ui.activity.map.Layer
import ch.elvinix.florapp.ui.activity.map.MapActivity
import ch.elvinix.florapp.ui.activity.map.openMapFromHome
import ch.elvinix.florapp.ui.activity.map.tickLayer
import ch.elvinix.florapp.ui.activity.observation.Screens.rows
import ch.elvinix.florapp.ui.activity.observation.Screens.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

class TracklogsActivityTest : AppTest() {

    @Test
    fun tracklogIsRecordedThenListedEditedExportedShownAndDeleted() {
        val app = RuntimeEnvironment.getApplication()
        // the user has allowed location and notifications before
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
        val (activity, map) = openMapFromHome()
        activity.checkLocation()
        activity.tickLayer(Layer.TRACKLOG)

        // start: a new tracklog, named by the dialog's proposal
        tap(activity.findViewById(R.id.tracklog_group))
        activity.checkLocation()
        dialogButton(AlertDialog.BUTTON_POSITIVE)
        fix(46.95000)
        fix(46.95003)
        fix(46.95006)
        // Three fixes give one polyline of three points.
        assertEquals(listOf(3), map.polylines.map { it.points.size })
        // pause: no fix is recorded until the tracklog is continued
        tap(activity.findViewById(R.id.tracklog_group))
        dialogButton(AlertDialog.BUTTON_POSITIVE)
        // Taken while paused, this fix is missing from the stored locations below.
        fix(46.95009)
        tap(activity.findViewById(R.id.tracklog_group))
        activity.checkLocation()
        dialogButton(AlertDialog.BUTTON_POSITIVE)
        fix(46.95012)
        // stop
        tap(activity.findViewById(R.id.tracklog_group))
        // The negative button stops recording; the fix after it is not recorded either.
        dialogButton(AlertDialog.BUTTON_NEGATIVE)
        fix(46.95015)
        val service = DependencyProvider.domainService(app)
        val stored = service.tracklogs().single()
        assertTrue(stored.closed)
        assertEquals(listOf(46.95000, 46.95003, 46.95006, 46.95012), service.tracklog(stored.id!!)!!.locations.map { it.latitude })
        // The pause does not split the track: there is one polyline with the four recorded points.
        assertEquals(listOf(4), map.polylines.map { it.points.size })

        // the tracklogs screen, from the map's menu
        shadowOf(activity).clickMenuItem(R.id.tracklogs)
        // The request is kept so that its intent can carry the tracklogs screen's result back at
        // the show step.
        val listStart = shadowOf(activity).nextStartedActivityForResult
        val tracklogs = Robolectric.buildActivity(TracklogsActivity::class.java, listStart.intent).setup().get()
        val list = tracklogs.findViewById<ListView>(R.id.list)
        list.menu(R.id.edit)
        val edit = ShadowDialog.getLatestDialog() as AlertDialog
        (edit.findViewById<View>(R.id.share)!!.parent as ViewGroup).getChildAt(0).let { it as EditText }.setText("Morning walk")
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf("Morning walk"), rows<Tracklog>(list).map { it.name })
        assertEquals(listOf("Morning walk"), service.tracklogs().map { it.name })

        list.menu(R.id.export)
        // The chooser is started after the tap has been handled, so the wait goes on until a
        // started activity appears.
        val chooser = waitFor("the share chooser", stepMillis = 50) { shadowOf(tracklogs).nextStartedActivityForResult }.intent
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        val csv = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.single()
        // (read as the receiving app would; left open: closing it needs reflection Java 17 refuses)
        val rows = app.contentResolver.openInputStream(csv)!!.bufferedReader().readText().lines().filter { it.isNotEmpty() }
        assertEquals("time,latitude,longitude,accuracy", rows.first())
        // The latitude column: 46.95000 is written as 46.95, and the fixes taken while paused and
        // after the stop are absent.
        assertEquals(listOf("46.95", "46.95003", "46.95006", "46.95012"), rows.drop(1).map { it.split(",")[1] })

        // show: the map moves to the tracklog
        list.menu(R.id.show)
        shadowOf(activity).receiveResult(listStart.intent, shadowOf(tracklogs).resultCode, shadowOf(tracklogs).resultIntent)
        // takeIf yields null until the camera target lies within the track's latitudes and close
        // to longitude 7.44, so the wait goes on until then.
        waitFor("the map at the tracklog", stepMillis = 50) { map.cameraPosition.target.takeIf { it.latitude in 46.95..46.9502 && it.longitude in 7.4399..7.4401 } }

        // delete, from the tracklogs screen opened again
        shadowOf(activity).clickMenuItem(R.id.tracklogs)
        val again = Robolectric.buildActivity(TracklogsActivity::class.java, shadowOf(activity).nextStartedActivityForResult.intent).setup().get()
        again.findViewById<ListView>(R.id.list).menu(R.id.delete)
        dialogButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals(emptyList<Tracklog>(), service.tracklogs())
        // With no tracklog left, the screen shows its empty view.
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.empty).visibility)
        waitFor("the tracklog off the map", stepMillis = 50) { map.polylines.takeIf { it.isEmpty() } }
    }

    /** The location check that the map starts: permissions granted and GPS on, it answers at once. */
    private fun MapActivity.checkLocation() {
        val request = shadowOf(this).nextStartedActivityForResult
        // Fails if the map started anything other than the location check.
        assertEquals(EnableLocationActivity::class.java.name, request.intent.component!!.className)
        val check = Robolectric.buildActivity(EnableLocationActivity::class.java, request.intent).setup().get()
        // The check's own result is passed back to the map, as the framework would on its return.
        shadowOf(this).receiveResult(request.intent, shadowOf(check).resultCode, shadowOf(check).resultIntent)
        idle()
    }

    private fun dialogButton(which: Int) {
        // idle() runs first, so that the latest dialog is the one the last action opened.
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        settle()
    }

    /**
     * A GPS fix 5 m accurate; one second after the last one, as a walker 3.3 m further north gets it
     * (the service stamps fixes with the device clock).
     */
    private fun fix(latitude: Double) {
        Thread.sleep(1000)
        val locationManager = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            longitude = 7.44
            accuracy = 5f
        })
        settle()
    }

    /** The first row's menu, and its item. */
    private fun ListView.menu(item: Int) {
        // The first row may not exist yet, so it is waited for before its menu button is tapped.
        tap(waitFor("the first row", stepMillis = 0) { getChildAt(0) }.findViewById(R.id.menu))
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // The popup's listener is called with the menu's item directly, as a tap on that item
        // would call it.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
        idle()
    }
}
