/*
 * Uploads one observation as a POST to the observations service and returns the id the server
 * assigned to it. requestJSON maps the observation, and optionally its survey, into an
 * {"observation": {...}} body that mixes observation values with fixed code fields. execute then
 * requires a 201 reply whose Location header holds the new observation's path. The person id and
 * default project given to the constructor apply to every observation sent through one instance.
 * The date formats and the id pattern are shared through the companion object.
 */
package ch.elvinix.florapp.net.request

import ch.elvinix.florapp.domain.model.Observation
import ch.elvinix.florapp.domain.model.ObservationRemoteId
import ch.elvinix.florapp.domain.model.PersonId
import ch.elvinix.florapp.domain.model.ProjectId
import ch.elvinix.florapp.domain.model.Specimen
import ch.elvinix.florapp.domain.model.Survey
import ch.elvinix.florapp.domain.model.SurveyType
import ch.elvinix.florapp.net.user.CredentialsProvider
import ch.elvinix.florapp.util.extension.round

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern

import org.json.JSONArray
import org.json.JSONObject

class UploadObservationRequest(
    private val credentialsProvider: CredentialsProvider,
    private val personId: PersonId,
    private val defaultProjectId: ProjectId
) : CancellableRequest() {

    /**
     * A status other than 201, a missing Location header or a header not matching
     * observationIdPattern each end in a RuntimeException, so any returned id comes from the
     * header.
     */
    fun execute(observation: Observation, survey: Survey?): ObservationRemoteId {
        val request = HttpRequest(
            "https://obs.plantobs.example/rest/v4/observations.json",
            credentialsProvider
        )
        request.method = "POST"
        request.body = requestJSON(observation, survey).toString()

        val response = request.execute()
        if (response.status != 201) {
            throw RuntimeException("Cannot determine remote observation id")
        }
        val location =
            response.headers.get("Location") ?: throw RuntimeException("Cannot read location header")
        // matches() requires the whole header to fit the pattern: /rest/v4/observations/812 yields
        // 812, while a header that adds a scheme and host around that path does not match.
        val locationMatcher = observationIdPattern.matcher(location)
        if (locationMatcher.matches()) {
            // A digit run too large for an Int makes toInt throw NumberFormatException.
            val remoteObservationId = locationMatcher.group(1)?.toInt()
            if (remoteObservationId != null) {
                return ObservationRemoteId(remoteObservationId)
            }
        }
        throw RuntimeException("Cannot read remote observation id from location header $location")
    }

    private fun requestJSON(observation: Observation, survey: Survey?): JSONObject {
        var observationJSON = JSONObject()

        val surveyType = observation.surveyType
        // A plain OBSERVATION is sent as a more specific survey type when neophyte data is
        // present. Control is checked first, so an observation with both control and evolution is
        // sent as CONTROL. Any other survey type is kept unchanged.
        val resolvedSurveyType = when {
            observation.surveyType == SurveyType.OBSERVATION && observation.control != null -> SurveyType.CONTROL
            observation.surveyType == SurveyType.OBSERVATION && observation.evolution != null -> SurveyType.EVOLUTION
            else -> surveyType
        }
        // The observers array always holds exactly one entry, {"person":{"person_id":<id>}}, built
        // from the constructor's person.
        val personJSON = JSONObject().apply {
            this.put("person_id", personId.value.toInt())
        }

        val observerJSON = JSONObject().apply {
            this.put("person", personJSON)
        }
        val observers = JSONArray().apply {
            this.put(observerJSON)
        }

        observationJSON.apply {
            // The observation's own project is used when set, and the constructor's default
            // project only when it has none.
            this.put("project_id", (observation.project?.id ?: defaultProjectId).value.toInt())
            this.put("observers", observers)
            // A post-recorded observation within a survey is dated by the survey start as a
            // day-only UTC date. Otherwise the exact observation time is sent as a UTC timestamp.
            // Each branch sends its own date_precision code, and a post-recorded observation
            // without a survey falls into the timestamp branch.
            if (observation.isPostRecording && survey != null) {
                this.put("date", dateFormat.format(survey.start))
                this.put("date_precision", 1389)
            } else {
                this.put("date", timestampFormat.format(observation.time))
                this.put("date_precision", 1392)
            }
            // These expert fields, srid 4326 (WGS 84 longitude and latitude) and municipality_id 0
            // are the same constants for every upload.
            this.put("date_expert", 274)
            this.put("taxon_id", observation.species.id)
            this.put("taxon_orig", observation.primarySpeciesName)
            this.put("taxon_expert", 307)
            this.put("introduced", observation.origin.id)
            this.put("introduced_expert", 304)
            this.put("determinavit_cf", observation.certainty.remoteId)
            this.put("presence", observation.presence.id)
            this.put("srid", 4326)
            this.put("geo_expert", 289)
            this.put("altitude_expert", 255)
            this.put("municipality_id", 0)
            this.put("municipality_expert", 272)
            this.put("releve_type", resolvedSurveyType.id)
            // Without a survey or a survey remote id, releve_id is sent as an explicit JSON null
            // rather than left out.
            this.put("releve_id", survey?.remoteId?.value?.toInt() ?: JSONObject.NULL)

            // The four location fields are written together or not at all. x is the longitude, y
            // the latitude, and the accuracy is passed through the round(2) extension first.
            val location = observation.location
            if (location != null) {
                this.put("xy_type", location.source.id)
                this.put("xy_precision", location.accuracy.round(2))
                this.put("x", location.longitude)
                this.put("y", location.latitude)
            }

            // From here on, absent optional values are left out of the body entirely instead of
            // being sent as null.
            val determiner = observation.determiner
            if (determiner != null) {
                this.put("determinavit", determiner)
            }

            val habitatType = observation.habitatType
            if (habitatType != null) {
                this.put("habitat_id", habitatType.id)
            }

            val localityDescription = observation.localityDescription
            if (localityDescription != null) {
                this.put("locality_descript", localityDescription)
            }

            val comment = observation.comment
            if (comment != null) {
                this.put("rem", comment)
            }

            var abundance = observation.abundance
            if (abundance != null) {
                this.put("abundance_code", abundance.id)
            }

            var abundanceUnit = observation.abundanceUnit
            if (abundanceUnit != null) {
                this.put("count_unit", abundanceUnit.id)
            }

            var dominance = observation.dominance
            if (dominance != null) {
                this.put("cover", dominance.id)
            }

            var vitality = observation.vitality
            if (vitality != null) {
                this.put("vitality", vitality.id)
            }

            var phenology = observation.phenology
            if (phenology != null) {
                this.put("phenology", phenology.id)
            }

            // Specimen.NONE counts as no specimen, so specimen_type is omitted for it.
            if (observation.specimen != Specimen.NONE) {
                this.put("specimen_type", observation.specimen.id)
            }
        }

        return JSONObject().apply {
            put("observation", observationJSON)
        }
    }

    companion object {

        /**
         * Captures the numeric id from a created observation's path. v\d accepts exactly one
         * version digit.
         */
        private val observationIdPattern = Pattern.compile("/rest/v\\d/observations/(\\d+)")
        /**
         * The time part is literal text, so every date is sent as that day at 00:00:00 with a Z
         * suffix, with the day taken in UTC.
         */
        private val dateFormat =
            SimpleDateFormat("yyyy-MM-dd'T'00:00:00'Z'", Locale.ENGLISH).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }
        /**
         * Timestamps are rendered in UTC regardless of the device time zone, so the literal Z
         * suffix matches the value.
         */
        private val timestampFormat =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }

    }

}
