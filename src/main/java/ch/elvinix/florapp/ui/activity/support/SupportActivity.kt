/*
 * Shows a support screen that opens a manual URL in the browser or composes a support email
 * prefilled with user, app, database and device details. onCreate inflates the binding, wires both
 * buttons and shows the up arrow. The mail button builds a mailto URI and starts it through a
 * launcher registered at construction. If no app can handle it, a dialog appears whose button
 * closes the screen.
 */
package ch.elvinix.florapp.ui.activity.support

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.result.contract.ActivityResultContracts
import ch.elvinix.florapp.Application
import ch.elvinix.florapp.Flavor
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.data.Preferences
import ch.elvinix.florapp.databinding.SupportActivityBinding
import ch.elvinix.florapp.ui.common.activity.BaseActivity
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.util.extension.capitalized
import ch.elvinix.florapp.util.extension.openUrlInBrowser

class SupportActivity : BaseActivity() {
    private lateinit var binding: SupportActivityBinding

    /**
     * The result callback is empty because the reply from the mail app is ignored. Registering in
     * a field initializer meets the rule that launchers are registered before the activity starts.
     */
    private val sendEmailAction = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = SupportActivityBinding.inflate(layoutInflater)

        binding.manual.setOnClickListener { onManualClick() }

        binding.mail.setOnClickListener { onMailClick() }

        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun sendSupportRequest() {
        val preferences = Preferences.instance(this)
        val userInfo = Preferences.instance(this).userInfo

        val appVersion = "${Flavor.appName} ${Application.fullProgramVersion}"
        val databaseVersion = DependencyProvider.databaseProvider(this).database.version
        val deviceManufacturer = Build.MANUFACTURER
        val deviceModel = Build.MODEL
        // Case-sensitive prefix test avoids repeating the maker, so manufacturer "acme" with model
        // "acme one" yields only the capitalized model, while "acme" with "X1" yields the
        // capitalized maker, a space, and "X1".
        val deviceString =
                if (deviceModel.startsWith(deviceManufacturer)) deviceModel.capitalized()
                else "${deviceManufacturer.capitalized()} $deviceModel"
        val osString = "Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})"

        val messageTemplate = getString(R.string.support_body)
        // Placeholders are replaced literally, and one the template lacks is simply skipped.
        // Missing user info shows a dash rather than "null".
        val message = messageTemplate
                .replace("{user}", userInfo?.username ?: "–")
                .replace("{email}", userInfo?.email ?: "–")
                .replace("{appVersion}", appVersion)
                .replace("{databaseVersion}", databaseVersion.toString())
                .replace("{dataVersion}", preferences.masterDataVersion)
                .replace("{device}", deviceString)
                .replace("{os}", osString)
        // Each part is percent-encoded so spaces, ampersands and line breaks in the body cannot
        // split the query string.
        val mailTo = "mailto:" +
                Uri.encode("support@mail.example") +
                "?subject=" + Uri.encode(getString(R.string.support_subject)) +
                "&body=" + Uri.encode(message)

        // ACTION_SENDTO with a mailto URI targets only email apps. When none is installed, launch
        // throws ActivityNotFoundException instead of opening a chooser.
        try {
            sendEmailAction.launch(Intent(Intent.ACTION_SENDTO).setData(Uri.parse(mailTo)))
        } catch (exception: ActivityNotFoundException) {
            showNoEmailAppDialog()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Up navigation is routed through the back dispatcher, so it behaves exactly like
                // the system back action.
                onBackPressedDispatcher.onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun onManualClick() {
        openUrlInBrowser(getString(R.string.support_manual_url))
    }

    private fun onMailClick() {
        sendSupportRequest()
    }

    private fun showNoEmailAppDialog() {
        AlertDialogBuilder(this)
                .setTitle(R.string.support_no_email_app_title)
                .setMessage(R.string.support_no_email_app_text)
                .setPositiveButton(R.string.ok) { finish() }
                .show()
    }

    companion object {
        /**
         * Builds the explicit intent callers use to open this screen.
         */
        fun intent(context: Context) = Intent(context, SupportActivity::class.java)
    }
}
