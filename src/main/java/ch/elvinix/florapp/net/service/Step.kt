/*
 * Describes the units of work an upload is split into: a tracklog, the projects, and steps for
 * each observation that reach that observation through ObservationStep.
 */
package ch.elvinix.florapp.net.service

import ch.elvinix.florapp.domain.model.Observation
import ch.elvinix.florapp.domain.model.Picture
import ch.elvinix.florapp.domain.model.Survey
import ch.elvinix.florapp.domain.model.Tracklog

sealed class Step {

    class TracklogStep(val tracklog: Tracklog) : Step()

    /**
     * Sealed, so a when over observation steps must cover all six subclasses.
     */
    sealed class ObservationStep(val observation: Observation) : Step()

    class UploadObservationStep(observation: Observation,
                                val survey: Survey?) : ObservationStep(observation)

    class UploadSurveyStep(val survey: Survey,
                           observation: Observation) : ObservationStep(observation)

    class UploadNeophyteDataStep(observation: Observation) : ObservationStep(observation)

    class UploadSupplementsStep(observation: Observation) : ObservationStep(observation)

    class UploadPictureStep(observation: Observation,
                            val picture: Picture) : ObservationStep(observation)

    class AttachPictureStep(observation: Observation,
                            val picture: Picture) : ObservationStep(observation)

    object ProjectsStep : Step()

}
