/*
 * Opens the delete-account screen, answers its dialog and checks the mail intent it starts. Both
 * tests first register, in the shadow package manager, a mail app that handles mailto: SENDTO
 * intents. The first test signs in as ida, ticks the anonymize box and takes the mailto: link
 * apart into address, subject and body. The second opens the screen with no stored account and
 * expects an information dialog whose button finishes the screen without starting any activity.
 */
package ch.elvinix.florapp.ui.activity.deleteaccount

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import ch.elvinix.florapp.AppTest
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.ui.activity.oauthlogin.signIn
import ch.elvinix.florapp.ui.activity.settings.SettingsActivityTest.Companion.openSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class DeleteAccountActivityTest : AppTest() {

    @Test
    fun askForAccountDeletionByEmail() {
        installMailApp()
        signIn(DependencyProvider.loginActivity(RuntimeEnvironment.getApplication()), "ida")
        val settings = openSettings()
        settings.findViewById<View>(R.id.delete_account).performClick()
        // The settings' delete button started the screen's intent, and the screen is built from
        // that intent.
        val delete = Robolectric.buildActivity(DeleteAccountActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<CheckBox>(R.id.anonymize)!!.performClick()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val mail = shadowOf(delete).nextStartedActivity

        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // Splits the link at '?': before it is the encoded address, after it the query with the
        // subject and body.
        val (address, query) = mail.dataString!!.removePrefix("mailto:").split('?')
        // Each key=value pair is split at '&' and its value URL-decoded, so
        // subject=Account%20deletion%20request becomes "Account deletion request".
        val fields = query.split('&').associate { it.substringBefore('=') to Uri.decode(it.substringAfter('=')) }
        assertEquals("support@app.example", Uri.decode(address))
        assertEquals("Account deletion request", fields["subject"])
        val body = fields["body"]!!
        // The body carries the name and e-mail that sign-in stored for ida.
        assertTrue(body.contains("User: ida\nE-mail: ida@example.org"))
        // Ticking the anonymize box adds this request to the body.
        assertTrue(body.contains("Please anonymize my observations and keep them."))
    }

    @Test
    fun withoutAKnownAccountNoMailIsWritten() {
        installMailApp()
        val app = RuntimeEnvironment.getApplication()
        val delete = Robolectric.buildActivity(DeleteAccountActivity::class.java, DeleteAccountActivity.intent(app)).setup().get()

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Your account information is not available. Please sign in again and retry.",
            dialog.findViewById<TextView>(R.id.message)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(delete.isFinishing)
        // Confirming the dialog only finishes the screen: no mail intent follows.
        assertNull(shadowOf(delete).nextStartedActivity)
    }

    /** The device's mail app, which takes mailto: links. */
    private fun installMailApp() {
        val app = RuntimeEnvironment.getApplication()
        val component = ComponentName("org.example.mail", "org.example.mail.Compose")
        shadowOf(app.packageManager).addActivityIfNotPresent(component)
        shadowOf(app.packageManager).addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_SENDTO).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            // The default category and the mailto scheme let an implicit SENDTO intent for a
            // mailto: link resolve to this activity.
            addDataScheme("mailto")
        })
    }
}
