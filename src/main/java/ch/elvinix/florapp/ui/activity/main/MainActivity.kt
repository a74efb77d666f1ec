/*
 * Runs the app's start screen, where each button opens another screen through a result launcher.
 * Most launchers refresh the upload button when their screen returns. Actions that need master
 * data go through waitForMasterData, which shows a progress dialog until the data is ready.
 * Between onStart and onStop, a self-reposting handler task polls the GPS state every 500 ms. The
 * synchronize button also refreshes from the uploader's state flow and on every resume. On create,
 * the screen checks once whether release notes should be shown and, only if not, checks Google
 * Play services.
 */
package ch.elvinix.florapp.ui.activity.main

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.PopupMenu
import androidx.lifecycle.lifecycleScope

import ch.elvinix.florapp.Application
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.data.Preferences
import ch.elvinix.florapp.databinding.MainActivityBinding
import ch.elvinix.florapp.databinding.MainActivityLogoBinding
import ch.elvinix.florapp.infrastructure.location.LocationProvider
import ch.elvinix.florapp.net.service.ObservationsUploaderService
import ch.elvinix.florapp.ui.activity.enablelocation.EnableLocationActivity
import ch.elvinix.florapp.ui.activity.information.InformationActivity
import ch.elvinix.florapp.ui.activity.map.MapActivity
import ch.elvinix.florapp.ui.activity.missions.MissionsActivity
import ch.elvinix.florapp.ui.activity.missions.MissionsSource
import ch.elvinix.florapp.ui.activity.observationfromimage.ObservationFromImageActivity
import ch.elvinix.florapp.ui.activity.observationfromimage.ObservationFromImageSource
import ch.elvinix.florapp.ui.activity.observations.ObservationsActivity
import ch.elvinix.florapp.ui.activity.releasenotes.ReleaseNotesActivity
import ch.elvinix.florapp.ui.activity.selectimage.SelectImageActivity
import ch.elvinix.florapp.ui.activity.settings.SettingsActivity
import ch.elvinix.florapp.ui.activity.species.SelectSpeciesActivity
import ch.elvinix.florapp.ui.activity.support.SupportActivity
import ch.elvinix.florapp.ui.activity.surveys.SurveysActivity
import ch.elvinix.florapp.ui.activity.synchronize.SynchronizeActivity
import ch.elvinix.florapp.ui.common.activity.BaseViewModelActivity
import ch.elvinix.florapp.ui.common.dialog.ProgressDialogBuilder
import ch.elvinix.florapp.ui.common.view.ViewUtils
import ch.elvinix.florapp.ui.dialog.ProgramInfoDialog
import ch.elvinix.florapp.util.Util
import ch.elvinix.florapp.util.Version

import kotlin.concurrent.thread

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.sample
import kotlinx.coroutines.launch

class MainActivity : BaseViewModelActivity() {

    /**
     * Internal rather than private so showSynchronizeButton, which is also internal, can update
     * its views from outside this class.
     */
    internal lateinit var binding: MainActivityBinding

    private lateinit var logoBinding: MainActivityLogoBinding

    /**
     * Holds the master-data progress dialog so that closeDialog and onDestroy can dismiss it; null
     * when no dialog is showing.
     */
    private var currentDialog: Dialog? = null

    private val handler = Handler(Looper.getMainLooper())

    /**
     * True only between onStart and onStop; displayGpsStatusRunnable reads it to decide whether to
     * post itself again.
     */
    private var running = false

    /**
     * True from the moment waitForMasterData shows its dialog until its wait callback runs; it is
     * written to the saved state under "loading".
     */
    private var loading = false

    private lateinit var locationProvider: LocationProvider

    /**
     * A new observation may now be waiting for upload, so the upload count is recomputed when
     * species selection returns.
     */
    private val createObservationAction = registerForActivityResult {
        showSynchronizeButton()
    }

    private val createObservationFromImageAction = registerForActivityResult {
        showSynchronizeButton()
    }

    /**
     * Starts the location provider on any return from EnableLocationActivity, whatever the result
     * code, then syncs the GPS button with the provider's state.
     */
    private val enableGpsAction = registerForActivityResult {
        locationProvider.start()
        displayGpsStatus()
    }

    /**
     * Same start as enableGpsAction, then opens species selection for a new observation once
     * master data is loaded; that screen's return goes to createObservationAction.
     */
    private val enableGpsForSelectSpeciesAction = registerForActivityResult {
        locationProvider.start()
        waitForMasterData {
            createObservationAction.launch(
                SelectSpeciesActivity.createObservationIntent(this, SelectSpeciesActivity.UsageContext.OBSERVATION, null)
            )
        }
    }

    /**
     * Handles only results that carry data and RESULT_OK; a cancelled or empty selection does
     * nothing.
     */
    private val selectImageAction = registerForActivityResult { result ->

        result.data?.let { intent ->

            if (result.resultCode == RESULT_OK) {

                val file = SelectImageActivity.getFile(intent)

                // source 1: image taken with the camera
                val source = if (SelectImageActivity.getSource(intent) == 1) {
                    ObservationFromImageSource.CAMERA
                } else {
                    ObservationFromImageSource.GALLERY
                }

                createObservationFromImageAction.launch(ObservationFromImageActivity.intent(this, file, source))
            }
        }
    }

    private val showObservationsAction = registerForActivityResult {
        showSynchronizeButton()
    }

    private val showSurveysAction = registerForActivityResult {
        showSynchronizeButton()
    }

    private val showMissionGroupsAction = registerForActivityResult {
        showSynchronizeButton()
    }

    private val showMapAction = registerForActivityResult {
        showSynchronizeButton()
    }

    private val showSettingsAction = registerForActivityResult {
        showSynchronizeButton()
    }

    private val showReleaseNotesAction = registerForActivityResult {
        // The Play services check that onCreate skips when it launches release notes is run here,
        // after the notes close; its return value is not used.
        Util.isGooglePlayServicesAvailable(this)
    }

    /**
     * Each run updates the GPS button and re-posts itself 500 ms later while running is true;
     * after onStop it does one last update and then stops, until onStart posts it again.
     */
    private val displayGpsStatusRunnable = object : Runnable {

        override fun run() {

            displayGpsStatus()

            if (running) {
                handler.postDelayed(this, 500)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        binding = MainActivityBinding.inflate(layoutInflater)
        // Binds the logo views from the same root view as binding, so both refer to one view tree.
        logoBinding = MainActivityLogoBinding.bind(binding.root)

        logoBinding.version.text = Application.fullProgramVersion

        binding.menu.setOnClickListener(::onMenuClick)

        binding.gps.setOnClickListener(::onGpsClick)

        // An alpha of 128 out of 255 makes each button background about half transparent.
        binding.synchronize.background.alpha = 128
        binding.synchronize.setOnClickListener(::onSynchronizeClick)

        binding.newObservation.background.alpha = 128
        binding.newObservation.setOnClickListener(::onNewObservationClick)

        binding.newObservationFromImage.background.alpha = 128
        binding.newObservationFromImage.setOnClickListener(::onNewObservationFromImageClick)

        binding.observations.background.alpha = 128
        binding.observations.setOnClickListener(::onObservationsClick)

        binding.surveys.background.alpha = 128
        binding.surveys.setOnClickListener(::onSurveysClick)

        binding.missions.background.alpha = 128
        binding.missions.setOnClickListener(::onMissionsClick)

        binding.map.background.alpha = 128
        binding.map.setOnClickListener(::onMapClick)

        setContentView(binding.root)

        locationProvider = LocationProvider(this, lifecycle)

        // Exactly one of the two startup checks runs right away: either the release notes or the
        // Play services check.
        if (!showReleaseNotes()) {
            Util.isGooglePlayServicesAvailable(this)
        }

        lifecycleScope.launch {
            // sample(500) passes on at most the latest state in each 500 ms window, so a burst of
            // uploader updates causes at most two button refreshes per second; collection ends
            // with lifecycleScope.
            ObservationsUploaderService.state.sample(500).collect {
                showSynchronizeButton()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("loading", loading)
    }

    override fun onStart() {

        super.onStart()

        running = true

        // The first poll comes 500 ms after start; onResume already updates the button
        // immediately.
        handler.postDelayed(displayGpsStatusRunnable, 500)
    }

    override fun onStop() {
        super.onStop()
        running = false
    }

    override fun onResume() {

        super.onResume()

        displayGpsStatus()
        showSynchronizeButton()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            R.id.program_info -> {
                ProgramInfoDialog().show(this)
                return true
            }

            R.id.release_notes -> {
                startActivity(ReleaseNotesActivity.intent(this))
                return true
            }

            R.id.information -> {
                startActivity(InformationActivity.intent(this))
                return true
            }

            R.id.support -> {
                startActivity(SupportActivity.intent(this))
                return true
            }

            R.id.settings -> {
                showSettingsAction.launch(SettingsActivity.intent(this))
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun onMenuClick(view: View) {

        ViewUtils.debounce(view) {

            val popupMenu = PopupMenu(this, view)

            // The popup reuses the options menu's inflation, preparation and item handling, so the
            // button menu and the options menu offer the same entries.
            onCreateOptionsMenu(popupMenu.menu)

            onPrepareOptionsMenu(popupMenu.menu)

            popupMenu.setOnMenuItemClickListener {
                onOptionsItemSelected(it)
            }

            popupMenu.show()
        }
    }

    private fun onGpsClick(view: View) {

        ViewUtils.debounce(view) {

            // The button's selected state mirrors locationProvider.running, set by
            // displayGpsStatus: a selected button stops tracking, and an unselected one asks for
            // location to be enabled.
            if (binding.gps.isSelected) {

                locationProvider.stop()

                displayGpsStatus()

            } else {

                enableGpsAction.launch(EnableLocationActivity.intent(this, true))
            }
        }
    }

    private fun onSynchronizeClick(view: View) {

        ViewUtils.debounce(view) {
            waitForMasterData {
                startActivity(SynchronizeActivity.intent(this, null))
            }
        }
    }

    private fun onNewObservationClick(view: View) {

        ViewUtils.debounce(view) {
            // Goes through EnableLocationActivity first; master data is awaited only after it
            // returns, in enableGpsForSelectSpeciesAction.
            enableGpsForSelectSpeciesAction.launch(EnableLocationActivity.intent(this))
        }
    }

    private fun onNewObservationFromImageClick(view: View) {

        ViewUtils.debounce(view) {
            // Unlike the other entry points, image selection starts without waiting for master
            // data.
            selectImageAction.launch(SelectImageActivity.getIntent(this))
        }
    }

    private fun onObservationsClick(view: View) {

        ViewUtils.debounce(view) {
            waitForMasterData {
                showObservationsAction.launch(ObservationsActivity.intent(this))
            }
        }
    }

    private fun onSurveysClick(view: View) {

        ViewUtils.debounce(view) {
            waitForMasterData {
                showSurveysAction.launch(SurveysActivity.getIntent(this))
            }
        }
    }

    private fun onMissionsClick(view: View) {

        ViewUtils.debounce(view) {
            waitForMasterData {
                showMissionGroupsAction.launch(MissionsActivity.intent(this, MissionsSource.AllMissions))
            }
        }
    }

    private fun onMapClick(view: View) {

        ViewUtils.debounce(view) {

            // The map opens only when the Play services check returns true; otherwise the click
            // does nothing more here.
            if (Util.isGooglePlayServicesAvailable(this)) {

                waitForMasterData {
                    showMapAction.launch(MapActivity.intent(this))
                }
            }
        }
    }

    // TRUE: display release notes
    private fun showReleaseNotes(): Boolean {

        // Compares the stored release-notes version with the running version. Example: stored 2.1
        // and current 2.3 stores 2.3 and launches the notes for 2.1 if any exist. The method
        // returns true only when the notes screen was launched.
        val preferences = Preferences.instance(this)

        val releaseNotesVersion = preferences.releaseNotesVersion

        val currentVersion = Application.normalizedProgramVersion

        when {

            // no release notes version stored yet
            releaseNotesVersion == Version.ZERO -> {
                preferences.releaseNotesVersion = currentVersion
                return false
            }

            // program version newer than the stored one
            currentVersion > releaseNotesVersion -> {

                // The new version is stored before checking for notes, so they are offered at most
                // once per upgrade even when none exist.
                preferences.releaseNotesVersion = currentVersion

                if (ReleaseNotesActivity.hasReleaseNotes(releaseNotesVersion)) {
                    showReleaseNotesAction.launch(ReleaseNotesActivity.intent(this, releaseNotesVersion))
                    return true
                }
            }

            else -> {
                // nothing to do
            }
        }

        return false
    }

    internal fun showSynchronizeButton() {

        // Counting needs the domain service, so it runs only once master data is ready; the counts
        // are read on the IO dispatcher and applied on Main.
        DependencyProvider.waitForMasterData(this) {

            val domainService = DependencyProvider.domainService(this)

            lifecycleScope.launch(Dispatchers.IO) {

                val observations = domainService.unsynchronizedObservations().size

                val missionReports = domainService.missionReportsReadyForUpload().size

                launch(Dispatchers.Main) {

                    // Example: 3 observations and 1 report give two lines, the plural observations
                    // text and the singular report text; 0 and 0 hide the button.
                    if (observations > 0 || missionReports > 0) {

                        binding.synchronize.visibility = View.VISIBLE

                        val observationsText = when {

                            observations > 1 -> {
                                getString(R.string.main_upload_observations, observations)
                            }

                            observations == 1 -> {
                                getString(R.string.main_upload_observation)
                            }

                            else -> null
                        }

                        val missionReportsText = when {

                            missionReports > 1 -> {
                                getString(R.string.main_upload_mission_reports, missionReports)
                            }

                            missionReports == 1 -> {
                                getString(R.string.main_upload_mission_report)
                            }

                            else -> null
                        }

                        // filterNotNull drops a missing part, so one nonzero count gives a single
                        // line with no empty line.
                        binding.synchronize.text = listOf(observationsText, missionReportsText).filterNotNull().joinToString("\n")

                    } else {

                        binding.synchronize.visibility = View.GONE
                    }
                }
            }
        }
    }

    private fun displayGpsStatus() {
        binding.gps.isSelected = locationProvider.running
    }

    private fun showLoadingDialog() {
        // Keeps the shown dialog in currentDialog so closeDialog can find it.
        currentDialog = ProgressDialogBuilder(this)
            .setTitle(R.string.main_loading_master_data)
            .show()
    }

    private fun closeDialog() {

        currentDialog?.dismiss()

        currentDialog = null
    }

    override fun onDestroy() {
        // Dismisses any open progress dialog before the activity goes away, so it does not outlive
        // the window it was shown in.
        closeDialog()
        super.onDestroy()
    }

    private fun waitForMasterData(callback: () -> Unit) {

        // If master data is already loaded, the action runs at once on the caller's thread, with
        // no dialog.
        if (DependencyProvider.isMasterDataLoaded(this)) {

            callback()

        } else {

            showLoadingDialog()

            loading = true

            // The wait is started from a new thread, so the click handler returns while the dialog
            // is showing.
            thread {

                DependencyProvider.waitForMasterData(this) {

                    // When the data is ready, the callback clears the flag, closes the dialog and
                    // only then runs the action.
                    loading = false

                    closeDialog()

                    callback()
                }
            }
        }
    }

    companion object
}
