package ch.elvinix.florapp.ui.activity.observation

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Environment
import android.os.SystemClock
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import ch.elvinix.florapp.AppTest.Companion.awaitMasterData
import ch.elvinix.florapp.AppTest.Companion.idle
import ch.elvinix.florapp.AppTest.Companion.waitFor
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.domain.model.Certainty
import ch.elvinix.florapp.domain.model.LocationInfo
import ch.elvinix.florapp.domain.model.LocationSource
import ch.elvinix.florapp.domain.model.Observation
import ch.elvinix.florapp.domain.model.SpeciesId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.awt.image.BufferedImage
import java.io.File
import java.util.Date
import javax.imageio.ImageIO

/** Drives the app's screens as a user would: taps, typed text, and what Android and other apps hand back. */
object Screens {
    val app get() = RuntimeEnvironment.getApplication()

    /** The user has allowed location and notifications, and the GPS is on. */
    fun allowLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.POST_NOTIFICATIONS)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    /** The user grants the permissions that [activity] asked for, and the GPS is on. */
    fun grantRequested(activity: Activity) {
        idle()
        val request = shadowOf(activity).lastRequestedPermission ?: error("no permission was asked for")
        allowLocation()
        @Suppress("DEPRECATION")
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        idle()
    }

    /** The device has an internet connection. */
    fun online() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    /** The GPS reports a fix. */
    fun gpsFix(latitude: Double, longitude: Double, accuracy: Float) {
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            this.accuracy = accuracy
            time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(location)
        idle()
    }

    /** An observation stored earlier, [hoursAgo] hours ago. */
    fun stored(speciesId: Int, hoursAgo: Int, certainty: Certainty = Certainty.CERTAIN): Observation {
        awaitMasterData()
        val domainService = DependencyProvider.domainService(app)
        return Observation(domainService.species(SpeciesId(speciesId))!!).apply {
            time = Date(System.currentTimeMillis() - hoursAgo * 3600_000L)
            location = LocationInfo(47.0, 8.0, 5f, time, LocationSource.GPS)
            this.certainty = certainty
            domainService.saveObservation(this)
        }
    }

    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent ?: Intent(app, type)).setup().get().also { idle() }

    /** The screen that [from] opened for a result, started as Android would, and the code of that request. */
    fun <T : Activity> opened(from: Activity, type: Class<T>): Pair<T, Int> {
        idle()
        val started = shadowOf(from).nextStartedActivityForResult ?: error("${from.javaClass.simpleName} opened nothing")
        assertEquals(type.name, started.intent.component?.className)
        return start(type, started.intent) to started.requestCode
    }

    /** Hands the result of the finished [child] back to [parent] under the code of its request, as Android does. */
    fun returnResult(parent: Activity, requestCode: Int, child: Activity) {
        idle()
        assertTrue("${child.javaClass.simpleName} is still open", child.isFinishing)
        answer(parent, requestCode, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    }

    /** Delivers a result to [activity] for its request [requestCode], as the app that served the request would. */
    fun answer(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        (activity as ComponentActivity).activityResultRegistry.dispatchResult(requestCode, resultCode, data)
        idle()
    }

    /** Opens [type] from [from], lets [use] drive it, and hands its result back. */
    fun <T : Activity> through(from: Activity, type: Class<T>, use: (T) -> Unit) {
        val (child, requestCode) = opened(from, type)
        use(child)
        returnResult(from, requestCode, child)
    }

    /** Types into a text field or a filter view. */
    fun type(view: View, text: String) {
        (view as? EditText ?: view.findViewById<EditText>(R.id.filter_text)).setText(text)
        idle()
    }

    fun tap(view: View) {
        if (!view.isShown) fail("$view is not shown")
        if (view.width == 0 || view.height == 0) fail("$view has no size")
        assertTrue(view.performClick())
        idle()
    }

    /** Taps the row at [position] of a list view. */
    fun tap(list: ListView, position: Int) {
        list.performItemClick(null, position, list.adapter.getItemId(position))
        idle()
    }

    fun dialog(): AlertDialog {
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue("no dialog is shown", dialog != null && dialog.isShowing)
        return dialog as AlertDialog
    }

    /** Picks the item of the shown list dialog whose text contains [text]. */
    fun pick(text: String) {
        val list: ListView = dialog().listView
        pick((0 until list.adapter.count).firstOrNull { list.adapter.getItem(it).toString().contains(text) } ?: error("no item $text"))
    }

    /** Picks the item at [position] of the shown list dialog. */
    fun pick(position: Int) = tap(dialog().listView, position)

    /** The text fields of [view] and the views within it, in their order on screen. */
    fun fields(view: View): List<EditText> = when (view) {
        is EditText -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { fields(view.getChildAt(it)) }
        else -> listOf()
    }

    /** Types [text] into the shown text dialog and saves it. */
    fun enter(text: String) {
        fields(dialog().window!!.decorView).first().setText(text)
        press(DialogInterface.BUTTON_POSITIVE)
    }

    fun press(button: Int) {
        assertTrue(dialog().getButton(button).performClick())
        idle()
    }

    /** The rows of a list as the user sees them, by the adapter's items. */
    @Suppress("UNCHECKED_CAST")
    fun <T> rows(list: ListView): List<T> = (0 until list.adapter.count).map { list.adapter.getItem(it) as T }

    /** The items of a list view, once it shows some. */
    fun <T> items(list: ListView): List<T> {
        waitFor("a list", stepMillis = 0) { list.isShown && list.adapter != null && list.adapter.count > 0 }
        return rows(list)
    }

    /** The text that the text view [id] of [activity] shows. */
    fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Taps the first row of a list view whose item matches. */
    fun <T> tapItem(list: ListView, match: (T) -> Boolean) {
        waitFor("a matching row", stepMillis = 0) { list.isShown && list.adapter != null && (0 until list.adapter.count).any { @Suppress("UNCHECKED_CAST") match(list.adapter.getItem(it) as T) } }
        @Suppress("UNCHECKED_CAST")
        val position = (0 until list.adapter.count).first { match(list.adapter.getItem(it) as T) }
        list.performItemClick(list.getChildAt(position - list.firstVisiblePosition), position, list.adapter.getItemId(position))
        idle()
    }

    /** A camera app and a gallery app are installed; public folders lie in the external storage, as on a device. */
    fun installCameraAndGallery() {
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).parentFile!!.toPath())
        val packageManager = shadowOf(app.packageManager)
        for ((name, filter) in listOf(
            "camera" to IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE),
            "gallery" to IntentFilter(Intent.ACTION_PICK).apply { addDataScheme("content"); addDataAuthority("media", null) })) {
            val component = ComponentName("com.example.$name", "com.example.$name.Main")
            packageManager.addActivityIfNotPresent(component)
            packageManager.addIntentFilterForActivity(component, filter.apply { addCategory(Intent.CATEGORY_DEFAULT) })
        }
    }

    /** A JPEG photo of [width] x [height] pixels. */
    fun photo(file: File, width: Int, height: Int): File {
        file.parentFile!!.mkdirs()
        ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file)
        return file
    }

    /** In the image source chooser that [select] shows, the user takes a photo with the camera app. */
    fun takePhoto(select: Activity, width: Int, height: Int) {
        pick(select.getString(R.string.select_image_camera))
        val camera = shadowOf(select).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // The camera app writes the photo where the app's file provider URI points.
        val output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        photo(File(Environment.getExternalStorageDirectory(), "Pictures/" + output.path!!.substringAfter("/public_pictures/")), width, height)
        answer(select, camera.requestCode, Activity.RESULT_OK, null)
    }

    /** In the image source chooser that [select] shows, the user picks [file] in the gallery app. */
    fun pickPhoto(select: Activity, file: File) {
        pick(select.getString(R.string.select_image_gallery))
        val gallery = shadowOf(select).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, gallery.intent.action)
        answer(select, gallery.requestCode, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }
}
