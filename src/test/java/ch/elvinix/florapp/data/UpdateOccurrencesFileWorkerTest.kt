package ch.elvinix.florapp.data

import android.os.Looper
import ch.elvinix.florapp.AppTest
import ch.elvinix.florapp.domain.model.OccurrenceSectorId
import ch.elvinix.florapp.ui.activity.observation.Screens.online
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The device is on a mobile network, so a metered one, with internet access. */
class UpdateOccurrencesFileWorkerTest : AppTest() {

    @Test
    fun theAppKeepsTheOccurrencesFileUpToDateByItself() {
        val app = RuntimeEnvironment.getApplication()
        val file = DependencyProvider.occurrencesProvider(app).file
        val looper = shadowOf(Looper.getMainLooper())
        assertFalse(file.exists())
        online()

        // A minute after the start the missing file is downloaded, and the app reads it.
        looper.idleFor(Duration.ofSeconds(61))
        waitFor("the occurrences file", stepMillis = 20, sleepMillis = 20) { runCatching { DependencyProvider.occurrencesProvider(app).hasStatisticalData }.getOrDefault(false) }
        assertNotNull(DependencyProvider.occurrencesProvider(app).sector(OccurrenceSectorId(26001200)))

        // Older than a week: the hourly check updates it, metered network or not.
        file.setLastModified(946_684_800_000)
        looper.idleFor(Duration.ofHours(1))
        waitFor("the file updated", stepMillis = 20, sleepMillis = 20) { file.lastModified() > 946_684_800_000 }
        // The download is copied in place after it starts changing the file: wait until it is written.
        waitFor("the file written", stepMillis = 20, sleepMillis = 20) { file.lastModified().let { Thread.sleep(300); it == file.lastModified() } }

        // A day old on a metered network: left as it is.
        val dayOld = (System.currentTimeMillis() - Duration.ofDays(1).toMillis()) / 1000 * 1000
        file.setLastModified(dayOld)
        looper.idleFor(Duration.ofHours(1))
        Thread.sleep(1500)
        assertEquals(dayOld, file.lastModified())
    }
}
