/*
 * Builds a new observation from one or more images and publishes it to the screen as a `State`
 * stream plus one-shot `Action` events. The public constructor scales the images and reads their
 * EXIF time and GPS on the IO dispatcher. It then posts a `Ready` state. Later user calls mutate
 * fields and re-emit `Ready`. Those calls add or remove pictures, edit time, species or location,
 * and start or stop live tracking. Pictures, time, location, species and the warning and hint
 * flags live in `SavedStateHandle`, so they survive process recreation. The tracking flag and the
 * `LocationProvider` do not survive it.
 */
package ch.elvinix.florapp.ui.activity.observationfromimage

import android.app.Application
import android.location.Location
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.data.Preferences
import ch.elvinix.florapp.domain.model.LocationInfo
import ch.elvinix.florapp.domain.model.LocationPrecision
import ch.elvinix.florapp.domain.model.LocationSource
import ch.elvinix.florapp.domain.model.Observation
import ch.elvinix.florapp.domain.model.Picture
import ch.elvinix.florapp.domain.model.Rank
import ch.elvinix.florapp.domain.model.Species
import ch.elvinix.florapp.domain.model.SpeciesGroup
import ch.elvinix.florapp.domain.model.SpeciesGroupId
import ch.elvinix.florapp.domain.model.SpeciesId
import ch.elvinix.florapp.infrastructure.location.LocationProvider
import ch.elvinix.florapp.ui.common.DisplayLogic
import ch.elvinix.florapp.util.Util
import ch.elvinix.florapp.util.extension.application
import ch.elvinix.florapp.util.extension.lastModified
import ch.elvinix.florapp.util.livedata.NonNullMutableLiveData
import ch.elvinix.florapp.util.livedata.SingleLiveEvent
import java.io.File
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The primary constructor is private, so callers must use the secondary constructor, which
 * supplies the image URIs and their source.
 */
class ObservationFromImageViewModel private constructor(
    application: Application,
    private val savedState: SavedStateHandle
) : AndroidViewModel(application) {

    /**
     * `Ready` holds display-ready strings rather than raw values; `canTrackLocation` and
     * `canFixLocation` are always the negation and copy of `tracking`.
     */
    sealed class State {
        object Loading : State()
        class Ready(
            val pictures: List<Picture>,
            val time: String,
            val location: String?,
            val locationHint: String?,
            val tracking: Boolean,
            val canTrackLocation: Boolean,
            val canFixLocation: Boolean,
            val showAccuracyWarning: Boolean,
            val showLocationHint: Boolean,
            val speciesName: String?,
            val speciesAltName: String?,
            val speciesUrl: String?,
            val speciesIdentificationAvailable: Boolean,
        ) : State()
    }

    /**
     * Actions are delivered through a `SingleLiveEvent`, so the UI can react to each one, such as
     * opening a dialog or another screen.
     */
    sealed class Action {
        object EnableLocation : Action()
        class EditTime(
            val time: Date,
        ) : Action()

        class Identify(
            val species: Species?,
            val time: Date,
            val location: LocationInfo?,
            val pictures: List<Picture>,
        ) : Action()

        class CreateObservation(
            val species: Species?,
            val time: Date,
            val location: LocationInfo?,
            val pictures: List<Picture>,
        ) : Action()

        class ShowMap(
            val observation: Observation,
        ) : Action()
    }

    /**
     * Updates use `postValue` because several are emitted from the IO coroutine started in the
     * constructor.
     */
    private val _state = NonNullMutableLiveData<State>(State.Loading)
    val state: LiveData<State> = _state

    private val _action = SingleLiveEvent<Action>()
    val action: LiveData<Action> = _action

    private var dateTimeFormat = SimpleDateFormat(
        application.getString(R.string.full_date),
        Locale.getDefault()
    )

    /**
     * This flag is not stored in saved state, so it is false after recreation and live GPS updates
     * are off until restarted.
     */
    private var tracking = false
    private val locationProvider = LocationProvider(application)

    /**
     * This flag is persisted so that picture scaling and EXIF extraction run once; a recreated
     * view model keeps the earlier results instead of rereading the URIs.
     */
    private var initialized: Boolean
        get() = savedState["initialized"] ?: false
        set(value) {
            savedState["initialized"] = value
        }

    private var showAccuracyWarning: Boolean
        get() = savedState["showAccuracyWarning"] ?: false
        set(value) {
            savedState["showAccuracyWarning"] = value
        }

    private var showLocationHint: Boolean
        get() = savedState["showLocationHint"] ?: false
        set(value) {
            savedState["showLocationHint"] = value
        }

    private var pictures: List<Picture>
        get() = savedState["pictures"] ?: emptyList()
        set(value) {
            savedState["pictures"] = value
        }

    /**
     * Until a value is stored, every read returns the current moment, so the displayed time can
     * advance between emissions.
     */
    private var time: Date
        get() = savedState["time"] ?: Date()
        set(value) {
            savedState["time"] = value
        }

    private var location: LocationInfo?
        get() = savedState["location"]
        set(value) {
            savedState["location"] = value
        }

    private var species: Species?
        get() = savedState["species"]
        set(value) {
            savedState["species"] = value
        }

    constructor(
        application: Application,
        handle: SavedStateHandle,
        imageUris: List<Uri>,
        source: ObservationFromImageSource
    ) : this(application, handle) {
        // Only a freshly taken camera photo starts live GPS. Gallery and shared images keep their
        // embedded location.
        val startLocationTracking = source == ObservationFromImageSource.CAMERA
        viewModelScope.launch(Dispatchers.IO) {
            if (!initialized) {
                pictures = imageUris.mapNotNull { DisplayLogic.getScaledPicture(application, it) }
                extractTimeAndLocationFromImages(imageUris)
                // The accuracy warning marks a location taken from image metadata, which will not
                // be replaced by a live fix.
                if (location != null && !startLocationTracking) {
                    showAccuracyWarning = true
                }
                initialized = true
            }
            // This runs on every construction, including after restore, because the tracking state
            // itself is not saved.
            if (startLocationTracking) {
                startTracking()
            }
            val preferences = Preferences.instance(application)
            // The hint appears only for shared images without coordinates, and only while the user
            // has not turned it off through `notifyLocationHintDisabled`.
            if (location == null && source == ObservationFromImageSource.SHARING &&
                preferences.showSharedLocationHint
            ) {
                showLocationHint = true
            }
            emitReadyState()
        }
    }

    override fun onCleared() {
        super.onCleared()
        if (tracking) {
            locationProvider.setOnLocation(null)
            locationProvider.stop()
        }
    }

    fun getPictureFromFile(file: File): Picture? {
        return DisplayLogic.getScaledPicture(getApplication(), file)
    }

    fun addPicture(picture: Picture) {
        // `+=` builds a new list and assigns it through the setter, which writes it back into
        // saved state.
        pictures += picture
        // Only the added picture's metadata is read, and only while no location exists. Extraction
        // also overwrites `time` from this picture whenever its EXIF can be read, even if it has
        // no coordinates.
        if (location == null) {
            extractTimeAndLocationFromImages(
                listOf(
                    Uri.fromFile(
                        DependencyProvider.picturesRepository(getApplication())
                            .pictureFile(picture)
                    )
                )
            )
            // While tracking, the next GPS fix replaces this location anyway, so the warning is
            // raised only when tracking is off.
            if (location != null && !tracking) {
                showAccuracyWarning = true
                showLocationHint = false
            }
        }
        emitReadyState()
    }

    fun removePicture(picture: Picture) {
        pictures -= picture
        emitReadyState()
    }

    fun editTime() {
        _action.postValue(Action.EditTime(time))
    }

    fun identify() {
        _action.postValue(Action.Identify(species, time, location, pictures))
    }

    fun updateTime(date: Date) {
        time = date
        emitReadyState()
    }

    /**
     * An explicitly chosen location stops tracking, so later GPS fixes cannot overwrite it.
     */
    fun updateLocation(info: LocationInfo) {
        location = info
        showAccuracyWarning = false
        showLocationHint = false
        tracking = false
        locationProvider.setOnLocation(null)
        locationProvider.stop()
        emitReadyState()
    }

    fun updateSpecies(species: Species) {
        this.species = species
        emitReadyState()
    }

    fun startTracking() {
        if (!tracking) {
            // When location is off or not permitted, the UI is asked to enable it, and it reports
            // back through `notifyLocationEnabled`, which repeats the start.
            if (!LocationProvider.isEnabledAndPermitted(getApplication())) {
                _action.postValue(Action.EnableLocation)
            } else {
                tracking = true
                locationProvider.setOnLocation(::onLocation)
                locationProvider.start()
                emitReadyState()
            }
        }
    }

    /**
     * Stopping updates freezes whatever location was last received; it is a no-op when not
     * tracking.
     */
    fun fixLocation() {
        if (tracking) {
            tracking = false
            locationProvider.setOnLocation(null)
            locationProvider.stop()
            emitReadyState()
        }
    }

    fun showMap() {
        // Without a chosen species, a new `Species` with the localized "new observation" name is
        // built so the map still receives an `Observation`.
        val species = species ?: Species(
            SpeciesId(0),
            getApplication<Application>().getString(R.string.observation_from_image_new),
            null,
            "",
            null,
            null,
            SpeciesGroup(SpeciesGroupId(""), ""),
            Rank.CLASS,
            null,
            null,
            null,
            null,
            null,
            false,
            false,
            emptyList(),
        )
        val observation = Observation(species)
        observation.location = location
        _action.postValue(Action.ShowMap(observation))
    }

    fun createObservation() {
        // Tracking is stopped only once a location exists. Without one, GPS keeps running and the
        // action carries a null location.
        if (location != null) {
            fixLocation()
        }
        _action.postValue(Action.CreateObservation(species, time, location, pictures))
    }

    fun notifyLocationEnabled() {
        if (!tracking && LocationProvider.isEnabledAndPermitted(getApplication())) {
            tracking = true
            locationProvider.setOnLocation(::onLocation)
            locationProvider.start()
            emitReadyState()
        }
    }

    fun notifyLocationHintClosed() {
        showLocationHint = false
        emitReadyState()
    }

    fun notifyLocationHintDisabled(hintDisabled: Boolean) {
        // The preference stores the inverse of the checkbox value: true means the hint keeps
        // showing.
        Preferences.instance(getApplication()).showSharedLocationHint = !hintDisabled
    }

    /**
     * Each fix replaces the location and stamps it with the current time, not the image time. It
     * also clears the accuracy warning, since the position is now live.
     */
    private fun onLocation(location: Location) {
        this.location = LocationInfo(
            latitude = location.latitude,
            longitude = location.longitude,
            accuracy = location.accuracy,
            source = LocationSource.GPS,
            time = Date(),
        )
        showAccuracyWarning = false
        emitReadyState()
    }

    /**
     * Unreadable URIs are skipped, and every readable image overwrites `time`. The loop stops at
     * the first image with coordinates. For example, given an unreadable URI, then one with a date
     * but no GPS, then one with GPS, both time and location come from the third. If none has GPS,
     * time comes from the last readable image.
     */
    private fun extractTimeAndLocationFromImages(list: List<Uri>) {
        for (uri in list) {
            val exifInterface = try {
                application.contentResolver.openInputStream(uri)?.use { contentInputStream ->
                    ExifInterface(contentInputStream)
                }
            } catch (e: IOException) {
                null
            } ?: continue
            // `DateTimeOriginal` is preferred over `DateTime`, which falls back to the file's
            // modification time.
            var exifTime = exifInterface.getAttribute("DateTimeOriginal")
            if (exifTime == null) {
                exifTime = exifInterface.getAttribute("DateTime")
            }
            val exifOffset = exifInterface.getAttribute("OffsetTime")
            // The fallback order is the parsed EXIF time, then the file's last-modified date, then
            // now.
            time = exifTime?.let { parseDateTime(it, exifOffset) }
                ?: lastModified(uri, application.contentResolver)
                        ?: Date()

            val latLong = exifInterface.latLong
            if (latLong != null) {
                location = LocationInfo(
                    latitude = latLong[0],
                    longitude = latLong[1],
                    accuracy = 50f, // The image carries no accuracy, so a fixed value is used
                    source = LocationSource.GPS,
                    time = time, // Take the date from the image time
                )
                break
            }
        }
    }

    /**
     * The pattern matches the EXIF date-time layout. An offset such as "+02:00" becomes the zone
     * "GMT+02:00". Offsets not shaped exactly like that, or a missing offset, fall back to the
     * device zone.
     */
    private fun parseDateTime(dateString: String, offsetString: String?): Date? {
        val format = SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.ENGLISH)
        format.timeZone = if (offsetString != null &&
            offsetString.matches(Regex("[+-]\\d\\d:\\d\\d"))
        ) {
            // Use the offset from the image metadata as time zone
            TimeZone.getTimeZone("GMT$offsetString")
        } else {
            // Without an offset, parse the image date in the system's default time zone
            TimeZone.getDefault()
        }

        return try {
            format.parse(dateString)
        } catch (e: ParseException) {
            null
        }
    }

    private fun emitReadyState() {
        // Local copies read each saved-state entry once and let the nullable values be used
        // consistently within one emitted state.
        val location = location
        val species = species
        _state.postValue(State.Ready(
            pictures = pictures,
            time = dateTimeFormat.format(time),
            location = locationText(location),
            locationHint = locationHint(location),
            tracking = tracking,
            canTrackLocation = !tracking,
            canFixLocation = tracking,
            showAccuracyWarning = showAccuracyWarning,
            showLocationHint = showLocationHint,
            speciesName = species?.name,
            speciesAltName = species?.altName,
            speciesUrl = species?.infoUrl,
            speciesIdentificationAvailable = true,
        ))
    }

    /**
     * Locations picked on the map are always formatted to meter precision; others use the user's
     * precision and coordinate-system preferences.
     */
    private fun locationText(locationInfo: LocationInfo?): String? {
        return if (locationInfo != null) {
            val preferences = Preferences.instance(getApplication())
            Util.formatLocationWithAccuracy(
                locationInfo,
                if(locationInfo.source == LocationSource.MAP) {
                    LocationPrecision.METER
                } else {
                    preferences.locationPrecision
                },
                preferences.wgs84,
            )
        } else if (!LocationProvider.isEnabled(getApplication())) {
            getApplication<Application>().getString(R.string.observation_location_deactivated)
        } else if (!LocationProvider.isPermitted(getApplication())) {
            getApplication<Application>().getString(R.string.observation_location_permission_missing)
        } else if (tracking) {
            getApplication<Application>().getString(R.string.observation_waiting_for_fix)
        } else {
            getApplication<Application>().getString(R.string.observation_from_image_no_location)
        }
    }

    /**
     * No hint is given while tracking. Otherwise, a present location is reported as fixed, and a
     * missing one suggests manual entry when GPS is unavailable or a generic hint when it is
     * available.
     */
    private fun locationHint(locationInfo: LocationInfo?): String? {
        return if (locationInfo != null && !tracking) {
            getApplication<Application>().getString(R.string.observation_location_fixed)
        } else if (locationInfo == null && !tracking) {
            if (!LocationProvider.isEnabledAndPermitted(getApplication())) {
                getApplication<Application>().getString(R.string.observation_location_manual)
            } else {
                getApplication<Application>().getString(R.string.observation_from_image_no_location_hint)
            }
        } else {
            null
        }
    }
}
