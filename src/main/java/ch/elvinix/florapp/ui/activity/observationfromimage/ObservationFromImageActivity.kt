/*
 * Turns one or more images into a draft observation. The view model is built either from a share
 * intent carrying one or several stream URIs, or from the "file" and "source" extras that intent()
 * below writes. The screen renders the view model's Loading and Ready states, and every click is
 * forwarded to the view model. The view model answers through its action stream; each action
 * launches another screen or dialog. Each result comes back through a launcher property and is
 * either passed to an update or notify call on the view model, or finishes this screen once an
 * observation has been created.
 */
package ch.elvinix.florapp.ui.activity.observationfromimage

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import androidx.core.view.isGone
import androidx.core.view.isVisible
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.databinding.ObservationFromImageActivityBinding
import ch.elvinix.florapp.domain.model.Picture
import ch.elvinix.florapp.infrastructure.tracking.EventTracker
import ch.elvinix.florapp.ui.activity.enablelocation.EnableLocationActivity
import ch.elvinix.florapp.ui.activity.identification.IdentificationActivity
import ch.elvinix.florapp.ui.activity.map.MapActivity
import ch.elvinix.florapp.ui.activity.observation.ObservationActivity
import ch.elvinix.florapp.ui.activity.observationfromimage.ObservationFromImageViewModel.Action
import ch.elvinix.florapp.ui.activity.observationfromimage.ObservationFromImageViewModel.State
import ch.elvinix.florapp.ui.activity.species.SelectSpeciesActivity
import ch.elvinix.florapp.ui.common.activity.BaseActivity
import ch.elvinix.florapp.ui.dialog.EditDateTimeDialog
import ch.elvinix.florapp.ui.dialog.LocationHintDialog
import ch.elvinix.florapp.ui.dialog.MessageDialog
import ch.elvinix.florapp.util.extension.openUrlInBrowser
import ch.elvinix.florapp.util.extension.viewModels
import java.io.File

class ObservationFromImageActivity : BaseActivity() {
    private lateinit var binding: ObservationFromImageActivityBinding

    /**
     * The share branches are tried first. If they produce null (an unknown action, or a share
     * whose stream extra is missing), the run block takes over and reads the extras written by
     * intent(). Its non-null casts require both "file" and "source" to be present.
     */
    private val viewModel by viewModels {
        when {
            intent.action == Intent.ACTION_SEND -> {
                // From API 33 the typed getter is used. On older versions the untyped getter plus
                // a safe cast turns a non-Uri parcelable into null instead of failing.
                val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)
                } else {
                    @Suppress("DEPRECATION") intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as? Uri
                }

                // A null URI yields null here, so the elvis below falls back to the file extras
                // rather than creating a view model with no images.
                if (uri != null) {
                    ObservationFromImageViewModel(
                        application,
                        it,
                        listOf(uri),
                        ObservationFromImageSource.SHARING
                    )
                } else null
            }

            intent.action == Intent.ACTION_SEND_MULTIPLE -> {
                // The same version split applies as for the single share. Here the whole list of
                // stream URIs becomes the picture list, in the order the sender supplied it.
                val uris = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)
                } else {
                    @Suppress("DEPRECATION") intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)
                }

                if (uris != null) {
                    ObservationFromImageViewModel(
                        application,
                        it,
                        uris,
                        ObservationFromImageSource.SHARING
                    )
                } else null
            }

            else -> null
        } ?: run {
            val file = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra("file", File::class.java) as File
            } else {
                @Suppress("DEPRECATION") intent.getSerializableExtra("file") as File
            }

            // The single file is wrapped in a one-element list of file URIs, so the view model
            // receives the same shape of input as it does from sharing.
            val uris = listOf(Uri.fromFile(file))

            // Unlike the share paths, which always pass SHARING, this path takes the source that
            // the caller chose.
            val source = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra(
                    "source", ObservationFromImageSource::class.java
                ) as ObservationFromImageSource
            } else {
                @Suppress("DEPRECATION") intent.getSerializableExtra("source") as ObservationFromImageSource
            }
            ObservationFromImageViewModel(application, it, uris, source)
        }
    }

    /**
     * The screen finishes only on RESULT_OK. A cancelled creation leaves this draft on screen so
     * the user can continue editing it.
     */
    private val createObservationAction =
        registerForActivityResult {
            if (it.resultCode == Activity.RESULT_OK) {
                EventTracker.event("create_observation_from_identified_species", "observation_from_image")
                finish()
            }
        }
    /**
     * The view model is notified whatever the result code is, so it can re-check the location
     * state itself.
     */
    private val enableLocationAction =
        registerForActivityResult {
            viewModel.notifyLocationEnabled()
        }
    /**
     * A date is applied only when the dialog was confirmed and returned data; dismissing it keeps
     * the current time.
     */
    private val editTimeAction =
        registerForDialogResult { result ->
            if (result.code == Activity.RESULT_OK && result.data != null) {
                val date = EditDateTimeDialog.date(result.data)
                viewModel.updateTime(date)
            }
        }
    /**
     * An accepted identification replaces the species in the view model and is tracked separately
     * from a manual selection.
     */
    private val identifySpeciesAction =
        registerForActivityResult {
            val data = it.data

            if (it.resultCode == Activity.RESULT_OK && data != null) {
                val species = IdentificationActivity.species(data)
                viewModel.updateSpecies(species)
                EventTracker.event("accept_identified_species", "observation_from_image")
            }
        }
    private val selectSpeciesAction =
        registerForActivityResult {
            val data = it.data

            if (it.resultCode == Activity.RESULT_OK && data != null) {
                val species = SelectSpeciesActivity.species(data)
                viewModel.updateSpecies(species)
            }
        }
    /**
     * This screen is used when no species was set yet; it both picks the species and creates the
     * observation, so success ends this screen too.
     */
    private val selectSpeciesAndCreateObservationAction =
        registerForActivityResult {
            if (it.resultCode == Activity.RESULT_OK) {
                EventTracker.event("create_observation_from_selected_species", "observation_from_image")
                finish()
            }
        }
    private val showMapAction =
        registerForActivityResult {
            val data = it.data

            if (it.resultCode == Activity.RESULT_OK && data != null) {
                val observation = MapActivity.observation(data)
                // The map may return no observation, or one without a location; in either case the
                // current location stays unchanged.
                observation?.location?.let(viewModel::updateLocation)
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ObservationFromImageActivityBinding.inflate(layoutInflater)

        binding.pictures.picturesRepository = DependencyProvider.picturesRepository(this)
        binding.pictures.setOnAddPictureListener(::onAddPicture)
        binding.pictures.setOnRemovePictureListener(::onRemovePicture)
        binding.timeGroup.setOnClickListener { onTimeClick() }
        binding.location.setOnClickListener { onLocationClick() }
        binding.track.setOnClickListener { onTrackClick() }
        binding.fix.setOnClickListener { onFixClick() }
        binding.locationHintClose.setOnClickListener { viewModel.notifyLocationHintClosed() }
        binding.locationHintButton.setOnClickListener { onShowLocationHint() }
        // The checkbox value is passed straight through, so unchecking it reverses the choice.
        binding.locationHintCheckbox.setOnCheckedChangeListener { _, value ->
            viewModel.notifyLocationHintDisabled(value)
        }
        binding.showMap.setOnClickListener { onShowMapClick() }
        binding.speciesGroup.setOnClickListener { onSpeciesClick() }
        binding.speciesInfo.setOnClickListener { onSpeciesInfoClick() }
        binding.identifySpecies.setOnClickListener { onIdentifyClick() }
        binding.identify.setOnClickListener { onIdentifyClick() }
        binding.createObservation.setOnClickListener { onCreateObservation() }

        setContentView(binding.root)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The UI is driven only by state: Loading hides the form and Ready redraws every field
        // from the state object.
        viewModel.state.observe(this) {
            when (it) {
                is State.Loading -> showLoadingState()
                is State.Ready -> showReadyState(it)
            }
        }
        // Actions are one-off requests from the view model. Each one launches a screen whose
        // result returns through the launchers declared above.
        viewModel.action.observe(this) {
            when (it) {
                Action.EnableLocation -> enableLocation()
                is Action.EditTime -> editTime(it)
                is Action.ShowMap -> showMap(it)
                is Action.Identify -> identify(it)
                is Action.CreateObservation -> createObservation(it)
            }
        }

        // The start event is logged only on first creation, not when the activity is recreated
        // with saved state.
        if (savedInstanceState == null) {
            EventTracker.event("start_screen", "observation_from_image")
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.observation_from_image, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The up arrow goes through the back dispatcher, so it behaves exactly like the back
            // button.
            android.R.id.home -> {
                onBackPressedDispatcher.onBackPressed()
                true
            }

            R.id.location_hint -> {
                onShowLocationHint()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * The returned picture lets the pictures view display it. Returning null tells the view the
     * file was rejected, after the error dialog has been shown.
     */
    private fun onAddPicture(file: File): Picture? {
        val picture = viewModel.getPictureFromFile(file)
        return if (picture != null) {
            viewModel.addPicture(picture)
            picture
        } else {
            MessageDialog(
                R.string.error, R.string.observation_picture_error
            ).show(this)

            null
        }
    }

    private fun onRemovePicture(picture: Picture) {
        viewModel.removePicture(picture)
    }

    private fun onTimeClick() {
        viewModel.editTime()
    }

    /**
     * Tapping the location text only explains the location to the user; changes to the location
     * come from the track, fix and map buttons.
     */
    private fun onLocationClick() {
        LocationHintDialog().show(this)
    }

    private fun onTrackClick() {
        viewModel.startTracking()
    }

    private fun onFixClick() {
        viewModel.fixLocation()
    }

    private fun onShowMapClick() {
        viewModel.showMap()
    }

    private fun onShowLocationHint() {
        openUrlInBrowser(getString(R.string.observation_from_image_location_hint_url))
    }

    private fun onSpeciesClick() {
        val intent = SelectSpeciesActivity.intent(
            this, SelectSpeciesActivity.UsageContext.OBSERVATION, null
        )
        selectSpeciesAction.launch(intent)
    }

    private fun onSpeciesInfoClick() {
        // The URL is read from the current Ready state. While loading, or when the species has no
        // URL, the tap does nothing.
        val url = (viewModel.state.value as? State.Ready)?.speciesUrl
        if (url != null) {
            openUrlInBrowser(url)
        }
    }

    private fun onIdentifyClick() {
        viewModel.identify()
    }

    private fun onCreateObservation() {
        viewModel.createObservation()
    }

    /**
     * Both bottom buttons are hidden during loading, so no action can be requested before the
     * state is ready.
     */
    private fun showLoadingState() {
        binding.loading.isVisible = true
        binding.locationHintGroup.isVisible = false
        binding.scrollContainer.isGone = true
        binding.identify.isGone = true
        binding.createObservation.isGone = true
    }

    private fun showReadyState(state: State.Ready) {
        binding.loading.isGone = true
        binding.scrollContainer.isVisible = true
        binding.pictures.pictures = state.pictures
        binding.time.text = state.time
        binding.location.text = state.location
        binding.locationHint.text = state.locationHint
        // The hint text view is shown only when the state provides text for it.
        binding.locationHint.isVisible = state.locationHint != null
        binding.tracking.isVisible = state.tracking
        binding.track.isVisible = state.canTrackLocation
        binding.fix.isVisible = state.canFixLocation
        binding.accuracyWarning.isVisible = state.showAccuracyWarning
        binding.locationHintGroup.isVisible = state.showLocationHint
        binding.speciesGroup.isVisible = state.speciesName != null
        binding.speciesName.text = state.speciesName
        binding.speciesAltName.text = state.speciesAltName
        binding.speciesAltName.isVisible = state.speciesAltName != null
        binding.speciesInfo.isVisible = state.speciesUrl != null
        // These two buttons never show together. For example, with identification available and no
        // species, only identify is visible; once a species name exists, only identifySpecies is
        // visible. With identification unavailable, neither is shown.
        binding.identifySpecies.isVisible = state.speciesIdentificationAvailable && state.speciesName != null
        binding.identify.isVisible = state.speciesIdentificationAvailable && state.speciesName == null
        binding.createObservation.isVisible = true
    }

    private fun enableLocation() {
        val intent = EnableLocationActivity.intent(this, true)
        enableLocationAction.launch(intent)
    }

    private fun editTime(action: Action.EditTime) {
        val dialog = EditDateTimeDialog(EditDateTimeDialog.Context.OBSERVATION, action.time)
        editTimeAction.launch(dialog)
    }

    private fun showMap(action: Action.ShowMap) {
        val intent = MapActivity.intent(this, action.observation)
        showMapAction.launch(intent)
    }

    private fun identify(action: Action.Identify) {
        // When no species has been chosen yet, the identification screen receives a null id.
        val species = action.species
        val intent = IdentificationActivity.intent(
            application, species?.id, action.time, action.location, action.pictures
        )
        identifySpeciesAction.launch(intent)
        EventTracker.event("start_identification", "observation_from_image")
    }

    private fun createObservation(action: Action.CreateObservation) {
        // Without a species, the species selection screen also creates the observation. With a
        // species, the observation screen opens directly with the collected time, location and
        // pictures.
        if (action.species == null) {
            val intent = SelectSpeciesActivity.createObservationIntent(
                this, action.time, action.location, action.pictures
            )
            selectSpeciesAndCreateObservationAction.launch(intent)
        } else {
            val intent = ObservationActivity.getCreateIntent(
                this,
                action.species,
                null,
                action.time,
                action.location,
                action.pictures,
                true
            )
            createObservationAction.launch(intent)
        }
    }

    companion object {
        /**
         * Builds the intent whose "file" and "source" extras are read by the fallback branch of
         * the view model factory; both must be set for that branch to succeed.
         */
        fun intent(
            context: Context, file: File, source: ObservationFromImageSource
        ): Intent {
            return Intent(context, ObservationFromImageActivity::class.java).also {
                it.putExtra("file", file)
                it.putExtra("source", source)
            }
        }
    }
}
