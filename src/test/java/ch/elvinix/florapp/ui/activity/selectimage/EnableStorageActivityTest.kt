/*
 * Forces Build.VERSION.SDK_INT to Android 10 and then follows "new observation from image". Main
 * starts SelectImageActivity, which first starts EnableStorageActivity. Granting the storage
 * permission there finishes that screen with RESULT_OK. Once the image screen gets that result, it
 * offers camera or gallery in a dialog.
 */
package ch.elvinix.florapp.ui.activity.selectimage

import android.Manifest
import android.app.Activity
import android.os.Build
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import ch.elvinix.florapp.AppTest
import ch.elvinix.florapp.R
import ch.elvinix.florapp.ui.activity.enablelocation.EnableLocationActivityTest.Companion.answer
import ch.elvinix.florapp.ui.activity.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

/**
 * Up to Android 10 a picture is chosen only once the storage permission is granted. Robolectric runs Android 15
 * here on every machine; the app is told it runs on Android 10.
 */
class EnableStorageActivityTest : AppTest() {
    @Test
    fun asksForStorageBeforeAPictureIsChosen() {
        // ReflectionHelpers overwrites the static final field, so code that reads SDK_INT
        // afterwards sees Q.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.Q)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<android.view.View>(R.id.new_observation_from_image)!!.performClick()
        idle()
        val select = Robolectric.buildActivity(SelectImageActivity::class.java, shadowOf(main).nextStartedActivityForResult.intent).setup().get()
        val request = shadowOf(select).nextStartedActivityForResult.intent
        // The intent names its target only through its component, so the class name is compared.
        assertEquals(EnableStorageActivity::class.java.name, request.component!!.className)

        val storage = Robolectric.buildActivity(EnableStorageActivity::class.java, request).setup().get()
        // answer is the shared helper from the location test, here given WRITE_EXTERNAL_STORAGE.
        answer(storage, Manifest.permission.WRITE_EXTERNAL_STORAGE, granted = true)
        assertTrue(storage.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(storage).resultCode)

        // The storage screen's RESULT_OK is handed back by hand, with no data.
        shadowOf(select).receiveResult(request, Activity.RESULT_OK, null)
        idle()
        val choice = (ShadowDialog.getLatestDialog() as AlertDialog).listView as ListView
        // Items are read as strings in adapter order, so camera before gallery is part of the
        // check.
        assertEquals(listOf(select.getString(R.string.select_image_camera), select.getString(R.string.select_image_gallery)),
            (0 until choice.adapter.count).map { choice.adapter.getItem(it).toString() })
    }
}
