/*
 * Walks the user through a short chain of dialogs on a transparent activity that ends by handing a
 * prefilled account-deletion email to an email app. onCreate picks one of three dialogs: one for
 * missing stored user info, one for having no app that handles mailto links, or a confirmation
 * dialog whose checkbox decides whether anonymization is requested. Confirming builds a mailto URI
 * from user info and launches it through sendEmailAction, which finishes the activity when the
 * email app returns. currentDialog holds at most one dialog, closed before another is shown and
 * when the activity is destroyed.
 */
package ch.elvinix.florapp.ui.activity.deleteaccount

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import ch.elvinix.florapp.Flavor
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.Preferences
import ch.elvinix.florapp.databinding.DeleteAccountConfirmationDialogBinding
import ch.elvinix.florapp.ui.common.activity.BaseTransparentActivity
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder

class DeleteAccountActivity : BaseTransparentActivity() {

    private var currentDialog: AlertDialog? = null

    /**
     * Registered as a field so the launcher exists before the activity starts; the result code is
     * ignored, so the activity finishes however the email app exits.
     */
    private val sendEmailAction = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // User info is checked first because the email body needs the username and email; the
        // email-app check comes before confirmation, so the user is never asked to confirm a
        // request that cannot be sent.
        if (Preferences.instance(this).userInfo == null) {
            showNoUserInfoDialog()
        }
        else if (!isEmailAppAvailable()) {
            showNoEmailAppDialog()
        }
        else {
            showConfirmationDialog()
        }
    }

    private fun isEmailAppAvailable(): Boolean {
        // A bare "mailto:" URI matches any activity that accepts ACTION_SENDTO for that scheme.
        val intent = Intent(Intent.ACTION_SENDTO).setData(Uri.parse("mailto:"))
        return intent.resolveActivity(packageManager) != null
    }

    private fun sendDeletionRequest(anonymize: Boolean) {
        // Read again at click time, not taken from onCreate, and the method falls back to the
        // no-user-info dialog if it is now null.
        val userInfo = Preferences.instance(this).userInfo
        if (userInfo == null) {
            showNoUserInfoDialog()
            return
        }
        val anonymizeString = if (anonymize) {
            getString(R.string.delete_account_anonymize)
        }
        else {
            getString(R.string.delete_account_do_not_anonymize)
        }
        // String.replace swaps every literal occurrence of each placeholder, for example "{user}"
        // becomes the stored username.
        val body = getString(R.string.delete_account_body)
            .replace("{user}", userInfo.username)
            .replace("{email}", userInfo.email)
            .replace("{app}", "${Flavor.appName}/Android")
            .replace("{anonymize}", anonymizeString)

        // Each part is percent-encoded so that spaces and line breaks in the subject and body
        // cannot break the query; "a b\nc" becomes "a%20b%0Ac".
        val mailto = ("mailto:" + Uri.encode("support@app.example"))
            .plus("?subject=${Uri.encode(getString(R.string.delete_account_subject))}")
            .plus("&body=${Uri.encode(body)}")

        // The earlier resolve check can be out of date by now, so a launch with no handler still
        // ends in the no-email-app dialog.
        try {
            val intent = Intent(Intent.ACTION_SENDTO).setData(Uri.parse(mailto))
            sendEmailAction.launch(intent)
        }
        catch (e: ActivityNotFoundException) {
            showNoEmailAppDialog()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here keeps a dialog from outliving its window.
        closeDialog()
    }

    private fun showNoUserInfoDialog() {
        closeDialog()
        currentDialog = AlertDialogBuilder(this)
            .setTitle(R.string.delete_account_no_userinfo_title)
            .setMessage(R.string.delete_account_no_userinfo_text)
            .setPositiveButton(R.string.ok) { finish() }
            .show()
    }

    private fun showNoEmailAppDialog() {
        closeDialog()
        currentDialog = AlertDialogBuilder(this)
            .setTitle(R.string.delete_account_no_email_app_title)
            .setMessage(R.string.delete_account_no_email_app_text)
            .setPositiveButton(R.string.ok) { finish() }
            .show()
    }

    private fun showConfirmationDialog() {
        closeDialog()
        // The checkbox state is read from this binding only when the delete button is pressed.
        val dialogBinding = DeleteAccountConfirmationDialogBinding.inflate(layoutInflater)

        currentDialog = AlertDialogBuilder(this)
            .setTitle(R.string.delete_account_confirmation_title)
            .setView(dialogBinding.root)
            .setOnCancelListener { finish() }
            .setPositiveButton(R.string.delete_account_confirmation_delete) {
                sendDeletionRequest(dialogBinding.anonymize.isChecked)
            }
            .setNegativeButton(R.string.cancel) { finish() }
            .setOnCancelListener { finish() }
            .show()
    }

    /**
     * Does nothing when no dialog is held.
     */
    private fun closeDialog() {
        currentDialog?.dismiss()
        currentDialog = null
    }


    companion object {

        fun intent(context: Context) = Intent(context, DeleteAccountActivity::class.java)
    }
}
