/*
 * Drives the screen that obtains location and notification permissions and makes sure location is
 * switched on, acting as the system would. Robolectric shows no permission dialogs. The
 * companion's answer() therefore replays a permission result by calling the activity's
 * dispatchActivityResult reflectively, with the extras that the platform uses for permission
 * results. The first test follows the whole path from the home screen's GPS button: location
 * permission, the dialog leading to the location settings, the notification permission and the
 * result back to home. The second test separates a first refusal from a permanent one, which the
 * activity tells apart by shouldShowRequestPermissionRationale.
 */
package ch.elvinix.florapp.ui.activity.enablelocation

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.provider.Settings
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import ch.elvinix.florapp.AppTest
import ch.elvinix.florapp.R
import ch.elvinix.florapp.ui.activity.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** Location and notification permissions, location turned on. */
class EnableLocationActivityTest : AppTest() {
    /**
     * This is a getter rather than a stored value, so each access reads the application of the
     * current test run.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun grantsLocationTurnsItOnAndAsksForNotifications() {
        // GPS starts disabled, so after the location permission the activity has to take its
        // location-disabled path.
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<android.view.View>(R.id.gps)!!.performClick()
        // The home screen starts the check for a result. The same intent is reused at the end to
        // deliver that result back.
        val request = shadowOf(main).nextStartedActivityForResult.intent
        val activity = Robolectric.buildActivity(EnableLocationActivity::class.java, request).setup().get()

        answer(activity, Manifest.permission.ACCESS_FINE_LOCATION, granted = true)
        // Location is off: the user is sent to the system's location settings and turns it on
        val off = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.enable_location_disabled_text), off.findViewById<TextView>(R.id.message)!!.text.toString())
        // The positive button leads to the system location settings. idle() lets the start be
        // recorded before it is read.
        off.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val settings = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.action)
        // The provider is enabled before the result arrives, and the result code is
        // RESULT_CANCELED. The activity can therefore continue only by reading the provider state,
        // not the code.
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null)
        idle()

        // With location settled, the activity asks for notifications. Granting them ends the check
        // with RESULT_OK.
        answer(activity, Manifest.permission.POST_NOTIFICATIONS, granted = true)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)

        // The home screen starts the location and shows it
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null)
        // Location starts asynchronously, so the selected state of the GPS button is polled every
        // 100 ms.
        waitFor("the GPS on", stepMillis = 100, sleepMillis = 20) { main.findViewById<android.view.View>(R.id.gps)!!.isSelected }
    }

    @Test
    fun aFirstRefusalEndsTheCheckAndOnlyAPermanentOneOffersTheAppSettings() {
        // Location is granted and switched on in advance, so the activity goes straight to the
        // notification request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val packageManager = shadowOf(app.packageManager)

        // The first refusal of notifications: the system will ask again, so no detour to the settings
        val first = Robolectric.buildActivity(EnableLocationActivity::class.java, EnableLocationActivity.intent(app, true)).setup().get()
        // While the rationale flag is true, a denial counts as a first refusal. No dialog is
        // shown, and the check still finishes with RESULT_OK.
        packageManager.setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true)
        answer(first, Manifest.permission.POST_NOTIFICATIONS, granted = false)
        assertNull(ShadowDialog.getLatestDialog())
        assertTrue(first.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(first).resultCode)

        // Refused for good: the system no longer asks, the app offers its settings page
        packageManager.setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, false)
        // A new activity is built because the first one has finished. With the flag now false, the
        // same denial counts as permanent.
        val again = Robolectric.buildActivity(EnableLocationActivity::class.java, EnableLocationActivity.intent(app, true)).setup().get()
        answer(again, Manifest.permission.POST_NOTIFICATIONS, granted = false)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.enable_notification_permission_text), dialog.findViewById<TextView>(R.id.message)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val appSettings = shadowOf(again).nextStartedActivityForResult.intent
        // The app settings intent carries this package as a "package:" URI, so it opens the
        // details page of this app.
        assertEquals(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).action, appSettings.action)
        assertEquals("package:" + app.packageName, appSettings.dataString)
    }

    companion object {
        /** Answers the permission request that [activity] made last, as the system's dialog does: through its result. */
        fun answer(activity: Activity, permission: String, granted: Boolean) {
            // Lets the activity issue its pending permission request before that request is read.
            idle()
            val request = shadowOf(activity).lastRequestedPermission
            // Fails if the activity asked for anything other than exactly this one permission.
            assertEquals(listOf(permission), request.requestedPermissions.toList())
            // Granting on the shadow application first makes later permission checks agree with
            // the result delivered below.
            if (granted) shadowOf(activity.application).grantPermissions(permission)
            // The names and results arrays sit at the same index, one entry each. The keys are the
            // extras that the platform's permission result carries.
            val answer = Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf(permission))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                    intArrayOf(if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED))
            // dispatchActivityResult is not public, hence the reflective call. The
            // "@android:requestPermissions:" who string sends the result to the permission
            // callback rather than onActivityResult. It uses the request code that Robolectric
            // recorded.
            ReflectionHelpers.callInstanceMethod<Unit>(activity, "dispatchActivityResult",
                ClassParameter.from(String::class.java, "@android:requestPermissions:"),
                ClassParameter.from(Int::class.javaPrimitiveType, request.requestCode),
                ClassParameter.from(Int::class.javaPrimitiveType, Activity.RESULT_OK),
                ClassParameter.from(Intent::class.java, answer),
                ClassParameter.from(String::class.java, "ACTIVITY_RESULT"))
            // Runs whatever the activity posts in reaction, such as the next request or a dialog.
            idle()
        }
    }
}
