/*
 * Runs the settings screen: every button, switch and the version text is wired either straight to
 * a SettingsViewModel call or to a launcher that opens another activity or dialog. Results from
 * those launchers come back through callbacks that tell the view model what happened. The screen
 * itself is only ever redrawn from the view model's State in showState. The launchers are fields
 * because AndroidX requires result callbacks to be registered before the activity reaches STARTED.
 */
package ch.elvinix.florapp.ui.activity.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.activity.viewModels
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.databinding.SettingsActivityBinding
import ch.elvinix.florapp.ui.activity.backup.BackupActivity
import ch.elvinix.florapp.ui.activity.defaultprojects.DefaultProjectsActivity
import ch.elvinix.florapp.ui.activity.deleteaccount.DeleteAccountActivity
import ch.elvinix.florapp.ui.activity.downloadoccurrences.DownloadOccurrencesActivity
import ch.elvinix.florapp.ui.activity.restore.RestoreActivity
import ch.elvinix.florapp.ui.common.activity.BaseActivity
import ch.elvinix.florapp.ui.common.dialog.DialogResultLauncher
import ch.elvinix.florapp.ui.dialog.ResetSyncDialog
import ch.elvinix.florapp.util.SpannableBuilder
import ch.elvinix.florapp.util.extension.formatCompact
import com.google.android.material.snackbar.Snackbar
import java.util.Date

/**
 * Holds no settings itself; every value shown comes from the view model's State.
 */
class SettingsActivity : BaseActivity() {

    /**
     * Assigned in onCreate before any listener or observer can touch it.
     */
    private lateinit var binding: SettingsActivityBinding
    private val viewModel: SettingsViewModel by viewModels()
    /**
     * A cancelled or failed login leaves the view model untouched.
     */
    private val loginAction = registerForActivityResult(StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK)
            viewModel.notifyLoggedIn()
    }
    /**
     * After a successful login this re-runs the default-projects click, which checks
     * isAuthenticated again and now opens DefaultProjectsActivity.
     */
    private val loginForDefaultProjectsAction = registerForActivityResult(StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK)
            onDefaultProjectsClick()
    }
    // Refreshes the state whatever the download activity returned
    private val downloadOccurrencesAction = registerForActivityResult(StartActivityForResult()) { result ->
        viewModel.notifyOccurrencesDownloaded()
    }
    /**
     * Only a RESULT_OK return makes the view model refresh after observations were deleted.
     */
    private val deleteObservationsAction = registerForActivityResult(StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK)
            viewModel.notifyObservationsDeleted()
    }
    /**
     * Needs both RESULT_OK and a non-null data intent; the check above is what lets the !! on the
     * next line hold. The file name is read from the returned intent by BackupActivity itself.
     */
    private val backupDataAction = registerForActivityResult(StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK && result.data != null) {
            val fileName = BackupActivity.fileName(result.data!!)
            viewModel.notifyDataBackedUp(fileName)
        }
    }
    /**
     * Same rule as the backup result: the file name is taken from the returned intent only after
     * RESULT_OK with data.
     */
    private val restoreDataAction = registerForActivityResult(StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK && result.data != null) {
            val fileName = RestoreActivity.fileName(result.data!!)
            viewModel.notifyDataRestored(fileName)
        }
    }
    /**
     * Declining the ResetSyncDialog does nothing; only a result code of RESULT_OK resets
     * synchronization.
     */
    private val resetSyncAction: DialogResultLauncher = registerForDialogResult { result ->
        if (result.code == Activity.RESULT_OK)
            viewModel.resetSynchronization()
    }

    /**
     * Listeners are attached before setContentView and the state observer last, so the first state
     * lands on fully built views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = SettingsActivityBinding.inflate(layoutInflater)
        binding.login.setOnClickListener { onLoginClick() }
        binding.logout.setOnClickListener { viewModel.logout() }
        binding.deleteAccount.setOnClickListener { onDeleteAccountClick() }
        binding.downloadOccurrences.setOnClickListener { onDownloadOccurrencesClick() }
        // The download and update buttons start the same flow; showSpeciesList decides which of
        // the two is visible.
        binding.updateOccurrences.setOnClickListener { onDownloadOccurrencesClick() }
        binding.defaultProjects.setOnClickListener { onDefaultProjectsClick() }
        binding.deleteObservations.setOnClickListener { onDeleteObservationsClick() }
        binding.resetSync.setOnClickListener { onResetSyncClick() }
        binding.backup.setOnClickListener { onBackup() }
        binding.restore.setOnClickListener { onRestore() }
        binding.wgs84.setOnCheckedChangeListener { _, checked -> viewModel.enableWGS84(checked) }
        binding.decimeterPrecision.setOnCheckedChangeListener { _, checked -> viewModel.enableDecimeterPrecision(checked) }
        binding.rms2d.setOnCheckedChangeListener { _, checked -> viewModel.enableRMS2D(checked) }
        binding.enableExtendedLichens.setOnCheckedChangeListener { _, checked -> viewModel.enableExtendedLichens(checked) }
        // Taps on the version text are only forwarded; what they count toward is decided in the
        // view model.
        binding.version.setOnClickListener { viewModel.notifyTestModeClick() }
        setContentView(binding.root)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        viewModel.state.observe(this, ::showState)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The toolbar up arrow goes through the back dispatcher, so it behaves like the
                // system back action.
                onBackPressedDispatcher.onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Redraws the whole screen from one state. Switches are set with setCheckedSilent rather than
     * isChecked. A non-null message becomes a long Snackbar each time a state carrying it is
     * shown.
     */
    private fun showState(state: SettingsViewModel.State) {
        showUser(state.username, state.canLogout)
        showSpeciesList(state.speciesListLastUpdate)
        binding.resetSync.visibility = if (state.canResetSynchronization) View.VISIBLE else View.GONE
        binding.wgs84.setCheckedSilent(state.wgs84)
        binding.decimeterPrecision.setCheckedSilent(state.decimeterPrecision)
        binding.rms2d.setCheckedSilent(state.rms2d)
        binding.enableExtendedLichens.setCheckedSilent(state.extendedLichensForm)
        binding.enableExtendedLichens.visibility = if (state.canViewExtendedLichensForm) View.VISIBLE else View.GONE
        binding.version.text = state.appVersion
        state.message?.let {
            // The Snackbar is anchored on the view with id container, which the layout must
            // contain or the !! throws.
            Snackbar.make(findViewById<View>(R.id.container)!!, it, Snackbar.LENGTH_LONG).show()
        }
    }

    /**
     * With a user, the text has {user} replaced by the highlighted name, and login is hidden.
     * Logout shows only when canLogout is true. With no user, only login shows.
     */
    private fun showUser(user: String?, canLogout: Boolean) {
        if (user != null) {
            binding.user.text = SpannableBuilder(this, R.string.settings_logged_in)
                .replace("{user}", user, SpannableBuilder.Highlight(this))
                .spannable
            binding.login.visibility = View.GONE
            binding.logout.visibility = if (canLogout) View.VISIBLE else View.GONE
        } else {
            binding.user.text = getString(R.string.settings_not_logged_in)
            binding.login.visibility = View.VISIBLE
            binding.logout.visibility = View.GONE
        }
    }

    /**
     * A non-null date means occurrences were downloaded. The {date} placeholder gets the
     * compact-formatted date, and only the update button shows. Null shows the none text and only
     * the download button.
     */
    private fun showSpeciesList(speciesListUpdateDate: Date?) {
        if (speciesListUpdateDate != null) {
            binding.occurrences.text = SpannableBuilder(this, R.string.settings_occurrences_last_update)
                .replace("{date}", speciesListUpdateDate.formatCompact(), SpannableBuilder.Highlight(this))
                .spannable
            binding.downloadOccurrences.visibility = View.GONE
            binding.updateOccurrences.visibility = View.VISIBLE
        } else {
            binding.occurrences.text = getString(R.string.settings_occurrences_none)
            binding.downloadOccurrences.visibility = View.VISIBLE
            binding.updateOccurrences.visibility = View.GONE
        }
    }

    private fun onLoginClick() {
        loginAction.launch(DependencyProvider.loginActivity(this))
    }

    private fun onDeleteAccountClick() {
        startActivity(DeleteAccountActivity.intent(this))
    }

    private fun onDownloadOccurrencesClick() {
        downloadOccurrencesAction.launch(DownloadOccurrencesActivity.getIntent(this, false))
    }

    /**
     * Authentication is checked at click time, so after the login callback the same method takes
     * the other branch.
     */
    private fun onDefaultProjectsClick() {
        val userManager = DependencyProvider.userManager(application)
        if (userManager.isAuthenticated)
            startActivity(DefaultProjectsActivity.intent(this))
        else
            loginForDefaultProjectsAction.launch(DependencyProvider.loginActivity(this))
    }

    private fun onDeleteObservationsClick() {
        deleteObservationsAction.launch(DeleteObservationsActivity.getIntent(this))
    }

    private fun onResetSyncClick() {
        resetSyncAction.launch(ResetSyncDialog())
    }

    private fun onBackup() {
        backupDataAction.launch(BackupActivity.intent(this))
    }

    private fun onRestore() {
        restoreDataAction.launch(RestoreActivity.intent(this))
    }

    companion object {
        /**
         * Builds the explicit intent other screens use to open this activity.
         */
        fun intent(context: Context) = Intent(context, SettingsActivity::class.java)
    }
}
