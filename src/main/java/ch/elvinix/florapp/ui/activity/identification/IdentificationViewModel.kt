/*
 * Builds the list of candidate species shown on the identification screen and publishes it as a
 * State through LiveData. Construction starts a background job. That job first loads the species
 * the user picked together with the species confused with it. It then asks the image-recognition
 * request to rank species from resized pictures, date and location, and merges that ranking with
 * the confusion list. Each early exit (no pictures, offline, service failure) publishes a Ready
 * state with the confusion list and an explanatory hint. A successful run publishes a shortened
 * list, and showMore() later swaps in the full list kept in allSpecies.
 */
package ch.elvinix.florapp.ui.activity.identification

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.domain.SpeciesResolver
import ch.elvinix.florapp.domain.model.ConfusionFrequency
import ch.elvinix.florapp.domain.model.LocationInfo
import ch.elvinix.florapp.domain.model.Picture
import ch.elvinix.florapp.domain.model.Species
import ch.elvinix.florapp.domain.model.SpeciesId
import ch.elvinix.florapp.net.request.IdentifyObservationRequest
import ch.elvinix.florapp.util.BitmapResizer
import ch.elvinix.florapp.util.NetworkUtils
import ch.elvinix.florapp.util.extension.application
import ch.elvinix.florapp.util.livedata.NonNullMutableLiveData
import java.io.ByteArrayOutputStream
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class IdentificationViewModel private constructor(app: Application) : AndroidViewModel(app) {

    /**
     * One row of the candidate list. target marks the species the user originally picked.
     * probability is on a 0..100 scale for the picked species and a frequency value for confusable
     * ones.
     */
    class SpeciesVM(
        val species: Species,
        val name: String,
        val altName: String?,
        val hint: String?,
        val probability: Float,
        /** Show the probability in the UI. */
        val showProbability: Boolean,
        val target: Boolean
    )

    /**
     * Loading is only the initial value. Every published update is a Ready state whose showMore
     * flag controls whether more results can be revealed.
     */
    sealed class State {
        object Loading : State()

        class Ready(
            val possibleSpecies: List<SpeciesVM>,
            val hint: String?,
            val imageRecognitionRunning: Boolean,
            val showMore: Boolean
        ) : State()
    }

    private val _state = NonNullMutableLiveData<State>(State.Loading)
    val state: LiveData<State> = _state

    /**
     * Holds the full merged recognition result. It stays empty unless recognition succeeded.
     */
    private var allSpecies = listOf<SpeciesVM>()

    constructor(
        app: Application,
        speciesId: SpeciesId?,
        sightingDate: Date,
        locationInfo: LocationInfo?,
        pictures: List<Picture>
    ) : this(app) {
        // All loading runs on the IO dispatcher, so state changes use postValue rather than
        // setValue.
        viewModelScope.launch(Dispatchers.IO) {

            val confusionSpecies = if (speciesId != null) loadConfusionSpecies(speciesId) else emptyList()

            // More than one entry means confusable species were found besides the picked species
            // itself.
            val initResultHint =
                if (confusionSpecies.size > 1) { app.getString(R.string.identification_hint_confusion_matrix_only) } else { null }

            // When there is no confusion hint, the fallback messages end up with a trailing space
            // after the joined text.
            val hintExtension = initResultHint ?: ""

            if (pictures.isEmpty()) {
                _state.postValue(
                    State.Ready(
                        confusionSpecies,
                        app.getString(
                            R.string.identification_hint_no_picture
                        ) + " " + hintExtension,
                        imageRecognitionRunning = false,
                        showMore = false
                    )
                )
                return@launch
            }

            if (!NetworkUtils.isNetworkAvailable(app)) {
                _state.postValue(
                    State.Ready(
                        confusionSpecies,
                        app.getString(
                            R.string.identification_hint_offline
                        ) + " " + hintExtension,
                        imageRecognitionRunning = false,
                        showMore = false
                    )
                )
                return@launch
            }

            // This intermediate state shows the confusion list while recognition runs, without the
            // fallback text.
            _state.postValue(State.Ready(confusionSpecies, initResultHint, imageRecognitionRunning = true, showMore = false))

            val imageRecognitionSpecies = loadFlorIdSpecies(sightingDate, locationInfo, pictures, confusionSpecies)
            if (imageRecognitionSpecies == null) {
                _state.postValue(
                    State.Ready(
                        confusionSpecies,
                        app.getString(
                            R.string.identification_hint_florid_not_available
                        ) + " " + hintExtension,
                        imageRecognitionRunning = false,
                        showMore = false
                    )
                )
                return@launch
            }

            // The full result is stored before publishing the shortened list, so that showMore()
            // can later expose it.
            allSpecies = imageRecognitionSpecies

            // Keeps at most ten entries: those at 1 or more probability, or those carrying a
            // confusion hint, in the already sorted order.
            val resultHint = imageRecognitionSpecies
                .filter { it.probability >= 1.0f || it.hint != null }
                .take(10)

            // Yields a hint about missing location or a single picture, and null when a location
            // is known and at least two pictures were given.
            val showHint = if (pictures.isEmpty() && locationInfo == null) {
                app.getString(R.string.identification_hint_no_picture_no_location)
            } else if (pictures.isEmpty()) {
                app.getString(R.string.identification_hint_no_picture)
            } else if (locationInfo == null) {
                app.getString(R.string.identification_hint_no_location)
            } else if (pictures.size < 2) {
                app.getString(R.string.identification_hint_only_one_picture)
            } else {
                null
            }

            _state.postValue(State.Ready(resultHint, showHint, imageRecognitionRunning = false, showMore = true))
        }
    }

    /**
     * This does nothing while still Loading. Otherwise it republishes the stored full list with
     * the current hint and hides the show-more option.
     */
    fun showMore() {
        val state = state.value
        if (state is State.Ready) {
            _state.postValue(State.Ready(allSpecies, state.hint, imageRecognitionRunning = false, showMore = false))
        }
    }

    /**
     * Returns an empty list if the picked species is unknown. Otherwise the picked species gets
     * probability 100 and comes first, followed by its confusable species ordered by descending
     * probability and then by name.
     */
    private fun loadConfusionSpecies(id: SpeciesId): List<SpeciesVM> {
        val targetSpecies = DependencyProvider.domainService(application).species(id)
            ?: return emptyList()

        val possibleSpecies = mutableListOf(
            SpeciesVM(
                species = targetSpecies,
                name = targetSpecies.name,
                altName = targetSpecies.altName,
                hint = application.getString(R.string.identification_initial),
                probability = 100f,
                target = true,
                showProbability = false
            )
        ) + DependencyProvider.confusionMatrixRepository(application)
            .confusableSpecies(id)
            .map {
                SpeciesVM(
                    species = it.species,
                    name = it.species.name,
                    altName = it.species.altName,
                    hint = frequencyHint(it.frequency),
                    probability = it.frequency.probability,
                    target = false,
                    showProbability = false
                )
            }
        return possibleSpecies.sortedWith(
            compareByDescending(SpeciesVM::probability).thenBy(SpeciesVM::name)
        )
    }

    /**
     * Returns null when the request fails, which the caller turns into the not-available hint.
     */
    private fun loadFlorIdSpecies(
        sightingDate: Date,
        locationInfo: LocationInfo?,
        pictures: List<Picture>,
        knownSpecies: List<SpeciesVM>
    ): List<SpeciesVM>? {

        if (locationInfo == null && pictures.isEmpty()) {
            return knownSpecies
        }

        // prepare request data
        val pictureData = picturesData(pictures)
        // Latitude and longitude are sent as null when no location is known.
        val latitude = locationInfo?.latitude?.toDouble()
        val longitude = locationInfo?.longitude?.toDouble()
        // The ids of the known species are sent along with the pictures.
        val possibleSpeciesIds = knownSpecies.map { it.species.id }
        val requestData = IdentifyObservationRequest.RequestData(
            pictureData, latitude, longitude, sightingDate, possibleSpeciesIds
        )

        // load result
        return try {
            // The LinkedHashMap keeps the known species in their sorted order. Entries matched by
            // the recognition result are removed from it, so only unmatched known species are
            // appended afterwards.
            val id2SpeciesVM = LinkedHashMap(knownSpecies.associateBy { it.species.id })
                .toMutableMap()

            val imageRecognitionResult = IdentifyObservationRequest().execute(requestData, speciesResolver())
            imageRecognitionResult.map { identificationResultEntry ->

                // if a known species is returned from the image recognition, keep its hint and target flag
                // and remove it from the additional species so it is not shown twice
                val confusionSpeciesVM = id2SpeciesVM[identificationResultEntry.species.id]

                if (confusionSpeciesVM != null) {
                    id2SpeciesVM.remove(identificationResultEntry.species.id)
                }

                // Example: known [A (picked), B] and result [B 60, C 30] give B 60 with B's hint,
                // C 30, and then A appended at 100 without a shown probability. After sorting, the
                // order is A, B, C. At equal probability, entries whose probability is hidden sort
                // first.
                SpeciesVM(
                    species = identificationResultEntry.species,
                    name = identificationResultEntry.species.name,
                    altName = identificationResultEntry.species.altName,
                    hint = confusionSpeciesVM?.hint,
                    probability = identificationResultEntry.probability,
                    target = confusionSpeciesVM?.target ?: false,
                    showProbability = true
                )
            }
                .let { it.plus(id2SpeciesVM.values) }
                .sortedWith(
                    compareByDescending(SpeciesVM::probability).thenBy(SpeciesVM::showProbability).thenBy(SpeciesVM::name)
                )
        } catch (e: Exception) {
            // Any exception from the request or from merging is logged and reported as an
            // unavailable service.
            Log.i(TAG, "FlorID service not available: ${e.message}")
            null
        }
    }

    /**
     * Each picture is scaled so its shorter edge is 384. A picture is skipped when scaling reports
     * failure, so the result can have fewer entries than the input.
     */
    private fun picturesData(pictures: List<Picture>): List<ByteArray> {
        if (pictures.isEmpty()) {
            return emptyList()
        }

        val picturesRepository = DependencyProvider.picturesRepository(application)
        val picturesData = mutableListOf<ByteArray>()
        val picturesDataStream = ByteArrayOutputStream()

        for (pic in pictures) {
            val pictureFile = picturesRepository.pictureFile(pic)

            if (BitmapResizer.scaleMinEdgeToLength(pictureFile, picturesDataStream, 384)) {
                picturesData.add(picturesDataStream.toByteArray())
            }

            // One stream is reused for all pictures, so it must be reset after each copy to keep
            // the images from being concatenated.
            picturesDataStream.reset()
        }

        return picturesData
    }

    /**
     * Lets the request turn returned ids into Species objects through the domain service.
     */
    private fun speciesResolver(): SpeciesResolver {
        val domainService = DependencyProvider.domainService(application)
        return SpeciesResolver { domainService.species(it) }
    }

    /**
     * Maps each confusion frequency to its localized "mistaken …" text, which is used as the row
     * hint.
     */
    private fun frequencyHint(frequency: ConfusionFrequency) =
        application.getString(
            when (frequency) {
                ConfusionFrequency.VERY_RARE -> R.string.identification_mistaken_very_rarely
                ConfusionFrequency.RARE -> R.string.identification_mistaken_rarely
                ConfusionFrequency.SOMETIMES -> R.string.identification_mistaken_sometimes
                ConfusionFrequency.OFTEN -> R.string.identification_mistaken_often
                ConfusionFrequency.VERY_OFTEN -> R.string.identification_mistaken_very_often
            }
        )

    private companion object {
        private val TAG = IdentificationViewModel::class.simpleName
    }
}
