/*
 * Drives a backup and a restore through the settings screen. An observation of species 3 with a
 * three-byte picture is saved, the backup screen writes a zip into the cache directory, the
 * database and picture are removed, and the restore screen reads the zip back. answerFilePicker
 * plays the system file picker for each screen and hands that screen's result back to the
 * settings. signIn stores tokens and a user in the preferences directly. openSettings and shows
 * come from the settings test.
 */
package ch.elvinix.florapp.ui.activity.backup

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import ch.elvinix.florapp.AppTest
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DatabaseManager
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.data.Preferences
import ch.elvinix.florapp.domain.model.Observation
import ch.elvinix.florapp.domain.model.PersonId
import ch.elvinix.florapp.domain.model.Picture
import ch.elvinix.florapp.domain.model.ProjectId
import ch.elvinix.florapp.domain.model.SpeciesId
import ch.elvinix.florapp.net.user.AuthorizationTokens
import ch.elvinix.florapp.net.user.UserInfo
import ch.elvinix.florapp.ui.activity.restore.RestoreActivity
import ch.elvinix.florapp.ui.activity.settings.SettingsActivity
import ch.elvinix.florapp.ui.activity.settings.SettingsActivityTest.Companion.openSettings
import ch.elvinix.florapp.ui.activity.settings.SettingsActivityTest.Companion.shows
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Back the data up to a file from the settings, then restore it from that file on a fresh install. */
class BackupActivityTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun backsUpToAFileAndRestoresFromIt() {
        signIn()
        // The observation below needs species 3 from the master data.
        awaitMasterData()
        val domainService = DependencyProvider.domainService(app)
        val picture = Picture()
        domainService.saveObservation(Observation(domainService.species(SpeciesId(3))!!).apply { pictures = listOf(picture) })
        val image = DependencyProvider.picturesRepository(app).pictureFile(picture)
        // Creates the picture directory, which may not exist before the first picture is written.
        image.parentFile!!.mkdirs()
        image.writeBytes(byteArrayOf(1, 2, 3))

        val settings = openSettings()
        val backup = File(app.cacheDir, "backup.zip")
        val done = answerFilePicker(settings, R.id.backup, Intent.ACTION_CREATE_DOCUMENT, Uri.fromFile(backup))
        // The file name is read back from the backup screen's result intent.
        assertEquals("backup.zip", BackupActivity.fileName(done))
        // The settings show their backed-up message with {file} replaced by the name, here
        // "backup.zip".
        assertTrue(shows(settings, app.getString(R.string.settings_backed_up).replace("{file}", "backup.zip")))

        // A fresh install: no database, no pictures. The provider's lock keeps the app's own threads from opening the
        // file again between its close and its deletion.
        val databaseProvider = DependencyProvider.databaseProvider(app)
        synchronized(databaseProvider) { DatabaseManager.resetDatabase(app, databaseProvider.database) }
        image.delete()
        // Confirms nothing survives the reset, so the restored observation can only come from the
        // zip.
        assertTrue(domainService.observations(true).isEmpty())

        // Once it has the file, the restore screen shows a dialog that must be accepted before it
        // finishes.
        val restored = answerFilePicker(openSettings(), R.id.restore, Intent.ACTION_OPEN_DOCUMENT, Uri.fromFile(backup)) {
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        assertEquals("backup.zip", RestoreActivity.fileName(restored))
        val observation = domainService.observations(true).single()
        assertEquals(SpeciesId(3), observation.species.id)
        // The picture file holds the same three bytes that were written before the backup.
        assertArrayEquals(byteArrayOf(1, 2, 3), DependencyProvider.picturesRepository(app).pictureFile(observation.pictures.single()).readBytes())
    }

    companion object {
        /** Signs in as the login screen does: the tokens and the user are stored. */
        fun signIn(username: String = "anna") {
            val preferences = Preferences.instance(RuntimeEnvironment.getApplication())
            // The token values "access" and "refresh" are placeholders that are only stored here.
            preferences.authorizationTokens = AuthorizationTokens("access", "refresh")
            preferences.userInfo = UserInfo(username, PersonId(7), "$username@example.org", ProjectId(1))
        }

        /**
         * Clicks [button] in [settings], answers the screen's system file picker ([action]) with [file] as a document
         * provider would, runs [confirm] once the screen has the file, and returns the result that reaches the settings.
         */
        fun answerFilePicker(settings: SettingsActivity, button: Int, action: String, file: Uri, confirm: () -> Unit = {}): Intent {
            // The click starts the backup or restore screen for a result, and that request is read
            // from the shadow next.
            settings.findViewById<android.view.View>(button)!!.performClick()
            val request = shadowOf(settings).nextStartedActivityForResult.intent
            // The screen's class comes from the request's component, so one helper serves both
            // screens.
            val controller = Robolectric.buildActivity(Class.forName(request.component!!.className) as Class<Activity>, request).setup()
            val screen = controller.get()
            idle()
            // The screen in turn asks the system file picker for a document, which must be the
            // expected action.
            val picker = shadowOf(screen).nextStartedActivityForResult.intent
            assertEquals(action, picker.action)
            // The picked file comes back as the data of a RESULT_OK intent, as a document provider
            // returns it.
            shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, Intent().setData(file))
            idle()
            confirm()
            // Polls every 100 ms until the screen finishes, then takes the result it set.
            waitFor("the screen to finish", stepMillis = 100, sleepMillis = 20) { screen.isFinishing }
            assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
            val result = shadowOf(screen).resultIntent
            // Delivers that result to the settings under their original request, as Android would
            // on return.
            shadowOf(settings).receiveResult(request, Activity.RESULT_OK, result)
            idle()
            return result
        }
    }
}
