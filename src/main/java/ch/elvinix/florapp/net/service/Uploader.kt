/*
 * Uploads locally stored observations to the server, along with their surveys, supplements,
 * neophyte data and pictures, then refreshes projects and uploads unsynchronized tracklogs,
 * reporting progress through a caller-supplied MutableStateFlow. start loads the observations and
 * has prepareSteps build an ordered list of steps. It then consumes that list from the front, one
 * step per second, dispatching each step to a private method that runs a request through
 * withCancellableRequest and saves the updated entity through the domain service. HTTP failures
 * tied to an observation are recorded in a shared map and drop that observation's remaining steps,
 * or those of its whole survey. Authorization, connectivity, general HTTP and unexpected errors
 * end the run with a terminal state, and cancellation ends it with State.Cancelled.
 */
package ch.elvinix.florapp.net.service

import android.content.Context
import android.util.Log
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.domain.model.Observation
import ch.elvinix.florapp.domain.model.ObservationId
import ch.elvinix.florapp.domain.model.Picture
import ch.elvinix.florapp.domain.model.Survey
import ch.elvinix.florapp.domain.model.SurveyId
import ch.elvinix.florapp.domain.model.Tracklog
import ch.elvinix.florapp.net.request.AttachPictureRequest
import ch.elvinix.florapp.net.request.DownloadProjectsRequest
import ch.elvinix.florapp.net.request.UploadNeophyteDataRequest
import ch.elvinix.florapp.net.request.UploadObservationRequest
import ch.elvinix.florapp.net.request.UploadPictureRequest
import ch.elvinix.florapp.net.request.UploadSupplementsRequest
import ch.elvinix.florapp.net.request.UploadSurveyRequest
import ch.elvinix.florapp.net.request.UploadTracklogRequest
import ch.elvinix.florapp.net.request.withCancellableRequest
import ch.elvinix.florapp.net.request.exception.ConnectionUnavailableException
import ch.elvinix.florapp.net.request.exception.HttpException
import ch.elvinix.florapp.net.request.exception.UnauthorizedException
import ch.elvinix.florapp.net.service.Step.AttachPictureStep
import ch.elvinix.florapp.net.service.Step.ObservationStep
import ch.elvinix.florapp.net.service.Step.ProjectsStep
import ch.elvinix.florapp.net.service.Step.TracklogStep
import ch.elvinix.florapp.net.service.Step.UploadNeophyteDataStep
import ch.elvinix.florapp.net.service.Step.UploadObservationStep
import ch.elvinix.florapp.net.service.Step.UploadPictureStep
import ch.elvinix.florapp.net.service.Step.UploadSupplementsStep
import ch.elvinix.florapp.net.service.Step.UploadSurveyStep
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.concurrent.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow

internal class Uploader {
    companion object {
        /**
         * The log tag is taken from ObservationsUploaderService's simple name, which is a nullable
         * String.
         */
        private val TAG = ObservationsUploaderService::class.simpleName
    }

    /**
     * Every exit writes a final value to state: Unauthorized, Error, Cancelled or Finished. Before
     * each step it writes a Progress value, so collectors see the fraction done, the observation
     * being worked on and the per-observation error map.
     */
    suspend fun start(
        context: Context,
        observationIds: List<ObservationId>,
        state: MutableStateFlow<State>
    ) {
        val crashlytics = FirebaseCrashlytics.getInstance()

        // fetch observations from domain service and re-sort them according to the order
        // of the given IDs. The domain service may return the observations in arbitrary
        // order.
        val service = DependencyProvider.domainService(context)
        val unsortedObservations = service.observations(observationIds)
        // Maps each ID to its position so the loaded observations can be sorted into the caller's
        // order. For example, IDs [b, a] give {b=0, a=1}. With duplicate IDs, associate keeps the
        // last index. An observation whose ID is absent gets a null key, which sortedBy places
        // first.
        val idPosition = observationIds.withIndex().associate { (index, id) -> id to index }
        val observations = unsortedObservations.sortedBy { idPosition[it.id] }

        // prepare upload steps
        val uploadSteps = prepareSteps(context, observations)
        // Captured before any step is removed, so it stays the denominator for progress.
        // prepareSteps always adds ProjectsStep, so the count is at least 1 and the division
        // cannot be by zero.
        val stepCount = uploadSteps.size

        // place all observations in the finishedObservations map. The map initially contains
        // null error messages, they are replaced once the upload steps have been processed.
        val finishedObservations = mutableMapOf<Observation, String?>()
        for (o in observations) {
            finishedObservations[o] = null
        }

        try {
            while (uploadSteps.isNotEmpty()) {
                // ensure that the coroutine has not been cancelled, otherwise break out of the loop
                currentCoroutineContext().ensureActive()
                val step = uploadSteps[0]
                // Null for steps that are not an ObservationStep. Such steps have no observation
                // to blame, so an HTTP error from them ends the whole run.
                val observation = (step as? ObservationStep)?.observation
                val observationId = observation?.id

                // Progress is computed before the step is removed. With 4 steps this emits 0.0,
                // 0.25, 0.5 and 0.75, and the 1.0 is emitted after the loop.
                state.value = State.Progress(
                    1.0f - uploadSteps.size.toFloat() / stepCount,
                    observationId,
                    finishedObservations,
                )
                uploadSteps.removeAt(0)

                var errorMessage: String? = null

                // process the step and update the error message if applicable
                try {
                    when (step) {
                        is UploadSurveyStep -> uploadSurvey(context, step.survey)
                        is UploadObservationStep -> uploadObservation(
                            context,
                            step.observation,
                            step.survey
                        )

                        is UploadSupplementsStep -> uploadSupplements(context, step.observation)
                        is UploadNeophyteDataStep -> uploadNeophyteData(context, step.observation)
                        is UploadPictureStep -> uploadPicture(context, step.observation, step.picture)
                        is AttachPictureStep -> attachPicture(context, step.observation, step.picture)
                        ProjectsStep -> updateProjects(context)
                        is TracklogStep -> uploadTracklog(context, step.tracklog)
                    }
                } catch (e: UnauthorizedException) {
                    // Unauthorized and connection errors abort the whole run immediately, because
                    // later steps would fail the same way.
                    state.value = State.Unauthorized
                    return
                } catch (e: ConnectionUnavailableException) {
                    val msg = context.getString(R.string.network_connection_unavailable)
                    state.value = State.Error(msg)
                    return
                } catch (e: HttpException) {
                    // The server's detail text is appended on a new line, so "Bad Request" with
                    // the error "x" becomes "Bad Request:\nx".
                    errorMessage = e.localizedMessage
                    e.elviNixError?.let {
                        errorMessage = errorMessage + ":\n" + it
                    }
                } catch (e: Exception) {
                    if (e is CancellationException) {
                        // Rethrown so the outer catch can report State.Cancelled instead of
                        // treating the cancellation as an upload error.
                        throw e
                    }

                    val msg = e.localizedMessage ?: e.message
                    val error = context.getString(R.string.synchronization_error_text) + ":\n" + msg
                    state.value = State.Error(error)

                    Log.w(TAG, "Unexpected error while uploading observations", e)
                    crashlytics.log("Unexpected error while uploading observations")
                    crashlytics.recordException(e)
                    return
                }

                // update error message, if applicable
                if (errorMessage != null) {
                    // On an observation-related failure the run continues with the other
                    // observations, and only the failing observation's work is dropped.
                    if (observation != null && observationId != null) {
                        // update error message for current observation
                        finishedObservations[observation] = errorMessage

                        // if this is a survey, skip all upload steps for observations that
                        // belong to that survey
                        if (step is UploadSurveyStep) {
                            // Compares the observations with pending steps before and after
                            // skipping, so every observation dropped together with the survey gets
                            // the same error. For example, pending [o1, o2, o3] with remaining
                            // {o1} marks o2 and o3.
                            val pending = uploadSteps.filterIsInstance<ObservationStep>().map { it.observation }
                            skipSurveySteps(uploadSteps, step.survey)
                            val remaining = uploadSteps.filterIsInstance<ObservationStep>().map { it.observation }.toSet()
                            for (skipped in pending - remaining) {
                                finishedObservations[skipped] = errorMessage
                            }
                        } else {
                            // The observation's own later steps (supplements, pictures, attach)
                            // are removed because they depend on the step that failed.
                            skipObservationSteps(uploadSteps, observationId)
                        }
                    } else {
                        // error message is general, stop upload
                        state.value = State.Error(errorMessage)
                        return
                    }
                }

                // wait a second before the next step
                delay(1000)
            }
        } catch (e: CancellationException) {
            // Reached through ensureActive, through delay, or through the rethrow in the inner
            // catch.
            state.value = State.Cancelled
            return
        }

        // upload finished
        state.value = State.Progress(1.0f, null, finishedObservations)
        // StateFlow conflates values, so this short suspension lets collectors observe the final
        // Progress before Finished replaces it.
        delay(10)
        state.value = State.Finished
    }

    /**
     * Builds the step list in the order documented below, so a survey is uploaded before its
     * observations and an observation before its pictures.
     */
    private fun prepareSteps(context: Context, observations: List<Observation>): MutableList<Step> {
        val service = DependencyProvider.domainService(context)
        val steps = mutableListOf<Step>()
        val surveys = mutableMapOf<SurveyId, Survey>()
        // Ensures each unsynchronized survey gets exactly one UploadSurveyStep, attached to the
        // first observation that references it.
        val uploadedSurveys = mutableSetOf<Survey>()

        // steps order:
        //  - for each observation:
        //     - upload its survey (once per survey)
        //     - upload observation
        //     - upload supplements and neophyte data
        //     - upload and attach pictures marked for upload
        //  - update projects
        //  - for each tracklog marked for upload:
        //    - upload tracklog

        for (observation in observations) {
            if (!observation.isSynchronized) {
                // Loaded surveys are cached by ID, so observations sharing a survey share one
                // Survey instance. The remoteId that uploadSurvey sets is therefore seen by the
                // later UploadObservationStep. A survey without an ID is not cached and is loaded
                // again for each observation.
                val survey = observation.survey?.let { reference ->
                    surveys[reference.id] ?: service.survey(reference.id)?.also { loaded ->
                        loaded.id?.let { surveys[it] = loaded }
                    }
                }
                if (survey != null && !survey.isSynchronized) {
                    if (!uploadedSurveys.contains(survey)) {
                        steps.add(UploadSurveyStep(survey, observation))
                        uploadedSurveys.add(survey)
                    }
                }

                // An observation that already has a remote ID skips the create request and only
                // gets its pending follow-up steps.
                if (observation.remoteId == null) {
                    steps.add(UploadObservationStep(observation, survey))
                }

                if (UploadSupplementsRequest.required(observation)) {
                    steps.add(UploadSupplementsStep(observation))
                }

                if (UploadNeophyteDataRequest.required(observation)) {
                    steps.add(UploadNeophyteDataStep(observation))
                }
            }

            // Pictures are checked even for synchronized observations. A picture that already has
            // a remote ID but is not synchronized only gets the attach step.
            for (picture in observation.pictures) {
                if (!picture.isSynchronized) {
                    if (picture.remoteId == null) {
                        steps.add(UploadPictureStep(observation, picture))
                    }

                    steps.add(AttachPictureStep(observation, picture))
                }
            }
        }

        // Added once, after all observation steps and before the tracklogs, whatever the
        // observation list contains.
        steps.add(ProjectsStep)

        for (tracklog in service.unsynchronizedTracklogs()) {
            steps.add(TracklogStep(tracklog))
        }

        return steps
    }

    /**
     * If the survey has no ID, nothing is removed. Otherwise the loop walks by index and advances
     * only when nothing was removed, so no element is skipped after a removal. It relies on
     * prepareSteps keeping each observation's steps contiguous. For [Obs(o2, s), Supp(o2),
     * Pic(o2), Obs(o3, s)], all four are removed because observationId follows the most recently
     * removed upload step.
     */
    private fun skipSurveySteps(steps: MutableList<Step>, survey: Survey) {
        // skip all steps that belong to observations of the same survey
        val surveyId = survey.id ?: return
        var observationId: ObservationId? = null
        var index = 0
        while (index < steps.size) {
            val step = steps[index]
            if (step is UploadObservationStep && step.survey?.id == surveyId) {
                observationId = step.observation.id
                steps.removeAt(index)
            } else if (step is ObservationStep && step.observation.id == observationId) {
                steps.removeAt(index)
            } else {
                index += 1
            }
        }
    }

    /**
     * Removes every remaining ObservationStep for this ID, wherever it sits in the list.
     */
    private fun skipObservationSteps(steps: MutableList<Step>, id: ObservationId) {
        // remove all remaining steps that belong to the observation with the given ID
        steps.removeAll { it is ObservationStep && it.observation.id == id }
    }

    /**
     * If no user information is available, UnauthorizedException is thrown, and start turns it
     * into State.Unauthorized. If the request throws, nothing is marked or saved.
     */
    private suspend fun uploadSurvey(context: Context, survey: Survey) {
        // retrieve user information, this is used to assign the project
        val userInfo = DependencyProvider.userManager(context).userInfo
            ?: throw UnauthorizedException()

        // upload survey
        val credentialsProvider = DependencyProvider.credentialsProvider(context)
        // The survey is assigned to the user's default project.
        val request = UploadSurveyRequest(credentialsProvider, userInfo.defaultProjectId)
        withCancellableRequest(request) { it.execute(survey) }.also {
            survey.remoteId = it
        }

        // update survey
        survey.isSynchronized = true

        // save survey
        val service = DependencyProvider.domainService(context)
        service.saveSurvey(survey)
    }

    /**
     * The observation is marked synchronized here only when no supplement or neophyte request
     * follows. Otherwise the last of those steps sets the flag.
     */
    private suspend fun uploadObservation(
        context: Context,
        observation: Observation,
        survey: Survey?
    ) {
        // retrieve user information, this is used to assign the project
        val userInfo = DependencyProvider.userManager(context).userInfo
            ?: throw UnauthorizedException()

        // upload observation
        val credentialsProvider = DependencyProvider.credentialsProvider(context)
        val request = UploadObservationRequest(
            credentialsProvider, userInfo.personId, userInfo.defaultProjectId
        )
        // The survey passed here is the instance whose remoteId was set by an earlier
        // UploadSurveyStep in the same run.
        withCancellableRequest(request) { it.execute(observation, survey) }.also {
            observation.remoteId = it
        }

        // update observation
        if (!UploadSupplementsRequest.required(observation) &&
            !UploadNeophyteDataRequest.required(observation)
        ) {
            // if there are no supplements to be updated, mark the observation as synchronized
            observation.isSynchronized = true
        }

        // save observation
        val service = DependencyProvider.domainService(context)
        service.saveObservation(observation)
    }

    /**
     * Sets the synchronized flag only if no neophyte step follows, matching the order that
     * prepareSteps uses.
     */
    private suspend fun uploadSupplements(context: Context, observation: Observation) {
        // upload supplements
        val credentialsProvider = DependencyProvider.credentialsProvider(context)
        val request = UploadSupplementsRequest(credentialsProvider)
        withCancellableRequest(request) { it.execute(observation) }

        // update observation
        if (!UploadNeophyteDataRequest.required(observation)) {
            // if there is no neophyte data to be updated, mark the observation as synchronized
            observation.isSynchronized = true
        }

        // save observation
        val service = DependencyProvider.domainService(context)
        service.saveObservation(observation)
    }

    /**
     * Always the last data step for an observation, so it sets the synchronized flag
     * unconditionally.
     */
    private suspend fun uploadNeophyteData(context: Context, observation: Observation) {
        // upload neophyte data
        val credentialsProvider = DependencyProvider.credentialsProvider(context)
        val request = UploadNeophyteDataRequest(credentialsProvider)
        withCancellableRequest(request) { it.execute(observation) }

        // update observation
        observation.isSynchronized = true

        // save observation
        val service = DependencyProvider.domainService(context)
        service.saveObservation(observation)
    }

    /**
     * The picture goes into the observation's project if it has one, otherwise into the user's
     * default project.
     */
    private suspend fun uploadPicture(
        context: Context,
        observation: Observation,
        picture: Picture
    ) {
        // retrieve user information, this is used to assign the project
        val userInfo = DependencyProvider.userManager(context).userInfo
            ?: throw UnauthorizedException()

        // upload picture
        val projectId = observation.project?.id ?: userInfo.defaultProjectId
        val pictureFile =
            DependencyProvider.picturesRepository(context).pictureFile(picture)

        if (!pictureFile.exists()) {
            // When the local file is missing, the picture is removed from the observation, and in
            // this branch the observation is not saved here. The later AttachPictureStep then
            // finds no remote ID and does nothing.
            observation.removePicture(picture)
        } else {
            val credentialsProvider = DependencyProvider.credentialsProvider(context)
            val request = UploadPictureRequest(credentialsProvider)
            withCancellableRequest(request) { it.execute(pictureFile, projectId) }.also {
                picture.remoteId = it
            }

            // save observation
            val service = DependencyProvider.domainService(context)
            service.saveObservation(observation)
        }
    }

    private suspend fun attachPicture(
        context: Context,
        observation: Observation,
        picture: Picture
    ) {
        // attach picture
        val credentialsProvider = DependencyProvider.credentialsProvider(context)
        val request = AttachPictureRequest(credentialsProvider)

        val observationId = observation.remoteId
        val pictureId = picture.remoteId
        // Attaching needs both server IDs. If either is missing, the step does nothing and the
        // picture stays unsynchronized.
        if (observationId != null && pictureId != null) {
            withCancellableRequest(request) { it.execute(observationId, pictureId) }

            // update picture
            picture.isSynchronized = true

            // save observation
            val service = DependencyProvider.domainService(context)
            service.saveObservation(observation)
        }
    }

    private suspend fun updateProjects(context: Context) {
        val credentialsProvider = DependencyProvider.credentialsProvider(context)
        val request = DownloadProjectsRequest(credentialsProvider)
        // The downloaded project list is saved through the domain service.
        val projects = withCancellableRequest(request) { it.execute() }

        val service = DependencyProvider.domainService(context)
        service.saveProjects(projects)
    }

    private suspend fun uploadTracklog(context: Context, tracklog: Tracklog) {
        // A tracklog without an ID, or one the service no longer finds, is skipped silently and
        // counts as a finished step.
        val tracklogId = tracklog.id ?: return
        val service = DependencyProvider.domainService(context)
        // The tracklog is reloaded through the service, so the request receives the version the
        // service returns with its locations.
        val tracklogWithLocations = service.tracklog(tracklogId) ?: return

        // upload tracklog
        val credentialsProvider = DependencyProvider.credentialsProvider(context)
        val request = UploadTracklogRequest(credentialsProvider)
        withCancellableRequest(request) { it.execute(tracklogWithLocations) }

        // update tracklog
        tracklogWithLocations.synchronized = true

        // save tracklog with locations
        service.saveTracklog(tracklogWithLocations)
    }
}
