/*
 * Opens the observation-from-image screen with a small JPEG from the gallery so that usage events
 * are recorded. It then starts the unique work "upload_events" by hand through WorkManager's own
 * launcher, as the system would run the scheduled job. Once the events preferences hold an upload
 * time, the stub server's received events are checked. A second EventTracker.upload call finds
 * nothing left to send.
 */
package ch.elvinix.florapp.infrastructure.tracking

import android.content.Context
import android.graphics.Bitmap
import androidx.work.WorkManager
import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkLauncherImpl
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkGenerationalId
import ch.elvinix.florapp.AppTest
import ch.elvinix.florapp.StubServer
import ch.elvinix.florapp.ui.activity.observationfromimage.ObservationFromImageActivity
import ch.elvinix.florapp.ui.activity.observationfromimage.ObservationFromImageSource
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.io.File

/** Usage events are recorded and the periodic worker uploads them. */
class EventTrackerWorkerTest : AppTest() {
    @Test
    fun recordsUsageEventsAndUploadsThemInTheBackground() {
        val app = RuntimeEnvironment.getApplication()
        val image = File(app.cacheDir, "gallery_image.jpg")
        // A 40 by 30 pixel bitmap, JPEG-compressed at quality 90, gives the screen a real image
        // file to open.
        image.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        Robolectric.buildActivity(ObservationFromImageActivity::class.java,
            ObservationFromImageActivity.intent(app, image, ObservationFromImageSource.GALLERY)).setup()
        idle()

        // The system runs the job that WorkManager scheduled at the start: its processor starts the worker
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("upload_events").get().single()
        val workManager = WorkManagerImpl.getInstance(app)
        // The token carries the work's id and its generation, so the processor starts exactly the
        // scheduled worker.
        WorkLauncherImpl(workManager.processor, workManager.workTaskExecutor)
            .startWork(StartStopToken(WorkGenerationalId(work.id.toString(), work.generation)))
        val preferences = app.getSharedPreferences("events_preferences", Context.MODE_PRIVATE)
        // 0 is the default when no upload has ever completed, so any positive time means the
        // worker finished an upload.
        waitFor("the events upload", stepMillis = 100, sleepMillis = 20) { preferences.getLong("last_upload", 0) > 0 }

        val events = JSONObject(StubServer.call("/stub/received")).getJSONArray("events")
        val event = events.getJSONObject(0)
        assertEquals(listOf("start_screen", "observation_from_image", "Android", "3.2.1"),
            listOf(event.getString("type"), event.getString("context"), event.getString("os"), event.getString("appVersion")))
        // Uploaded events are gone: a second run sends nothing
        assertEquals(false, EventTracker.upload())
    }
}
