/*
 * Tests the restore screen's checks against hand-built backup archives. backup writes a zip
 * holding a meta.txt and an SQLite file with a chosen version. pick opens the restore screen and
 * answers its ACTION_OPEN_DOCUMENT request with that file's Uri. confirm presses the positive
 * button of whichever dialog appeared last, and the tests read that dialog's message to see which
 * rule fired.
 */
package ch.elvinix.florapp.ui.activity.restore

import android.app.Activity
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import ch.elvinix.florapp.AppTest
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.domain.model.Observation
import ch.elvinix.florapp.domain.model.SpeciesId
import ch.elvinix.florapp.ui.activity.backup.BackupActivityTest.Companion.signIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** The rules a restore rests on: the backup's metadata (its user) and the database version it holds. */
class RestoreActivityTest : AppTest() {
    /**
     * A getter, so each use fetches the application of the test now running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun refusesABackupFromANewerDatabaseVersionAndKeepsTheData() {
        signIn()
        awaitMasterData()
        val domainService = DependencyProvider.domainService(app)
        // One observation of species 1 is stored first, so the final assertion can show that the
        // refused restore left it untouched.
        domainService.saveObservation(Observation(domainService.species(SpeciesId(1))!!))

        // The test expects version 21 to be refused as newer than the app's database.
        val restore = pick(backup("anna", databaseVersion = 21))
        confirm()
        // The error appears only after the first confirmation and may arrive later, hence the
        // polling; startsWith allows details after the base text.
        waitFor("the restore error", stepMillis = 100, sleepMillis = 20) { message().startsWith(app.getString(R.string.restore_error)) }
        confirm()
        assertTrue(restore.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(restore).resultCode)
        // single() also fails if the restore added or dropped any observation.
        assertEquals(SpeciesId(1), domainService.observations(true).single().species.id)
    }

    @Test
    fun warnsOfAnotherUsersBackupAndRefusesAFileWithoutMetadata() {
        signIn("anna")
        // The backup's version is 20 and its user differs from the signed-in one, so the warning
        // should name both users.
        pick(backup("bruno", databaseVersion = 20))
        confirm()
        val warning = message()
        assertTrue(warning, warning.contains("bruno") && warning.contains("anna"))

        val notABackup = File(app.cacheDir, "notes.zip")
        // The zip holds only notes.txt, with no meta.txt entry.
        ZipOutputStream(notABackup.outputStream()).use { it.putNextEntry(ZipEntry("notes.txt")) }
        pick(notABackup)
        confirm()
        assertTrue(message().contains(app.getString(R.string.restore_error_no_metadata)))
    }

    /** Opens the restore screen and picks [file] in its file picker, as a document provider would answer. */
    private fun pick(file: File): RestoreActivity {
        val restore = Robolectric.buildActivity(RestoreActivity::class.java, RestoreActivity.intent(app)).setup().get()
        idle()
        val picker = shadowOf(restore).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.action)
        // A file: Uri stands in for the document the provider would return, and the restore screen
        // reads the backup through it.
        shadowOf(restore).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        idle()
        return restore
    }

    /** Confirms the dialog shown last. */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun message() = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(R.id.message)!!.text.toString()

    /** A backup file as the app writes it: meta.txt and the database, of [user] and [databaseVersion]. */
    private fun backup(user: String, databaseVersion: Int): File {
        // Every call reuses this one cache file for the database, while each zip is named after
        // its user.
        val database = File(app.cacheDir, "invasivapp.db")
        // Setting version writes SQLite's user_version into the file; use closes the database so
        // the file is complete before it is copied.
        SQLiteDatabase.openOrCreateDatabase(database, null).use { it.version = databaseVersion }
        val file = File(app.cacheDir, "backup-$user.zip")
        ZipOutputStream(file.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("meta.txt"))
            // Declares the same user and database version as the embedded database, with zero
            // pictures.
            zip.write("user: $user\ndatabase-version: $databaseVersion\npictures: 0\n".toByteArray())
            zip.putNextEntry(ZipEntry("invasivapp.db"))
            database.inputStream().use { it.copyTo(zip) }
        }
        return file
    }
}
