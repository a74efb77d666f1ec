/*
 * Creates a survey on the server by POSTing its values, and returns the remote id the server
 * assigns. execute sends the body built by requestJSON, then requires a 201 status and reads the
 * new id from the Location header using surveyIdPattern.
 */
package ch.elvinix.florapp.net.request

import ch.elvinix.florapp.domain.model.ProjectId
import ch.elvinix.florapp.domain.model.Survey
import ch.elvinix.florapp.domain.model.SurveyRemoteId
import ch.elvinix.florapp.net.user.CredentialsProvider

import java.net.HttpURLConnection
import java.util.regex.Pattern

import org.json.JSONObject

class UploadSurveyRequest(
        private val credentialsProvider: CredentialsProvider,
        private val defaultProjectId: ProjectId
) : CancellableRequest() {

    /**
     * Every failure path throws RuntimeException: a status other than 201, a missing Location
     * header, or a header value the pattern does not match.
     */
    fun execute(survey: Survey): SurveyRemoteId {
        return setRequest(HttpRequest("https://obs.fieldrecords.example/rest/v4/releves.json", credentialsProvider)).run {
            method = "POST"
            body = requestJSON(survey).toString()
            with(execute()) {
                if (status != HttpURLConnection.HTTP_CREATED) {
                    throw RuntimeException("Cannot determine remote survey id")
                }
                (headers["Location"] ?: throw RuntimeException("Cannot read location header"))
                        .run { surveyIdPattern.matcher(this) }
                        .run { if (matches()) Integer.parseInt(group(1)) else null }
                        ?.run { SurveyRemoteId(this) }
                        ?: throw RuntimeException("Cannot read remote survey id from location header ${headers["Location"]}")
            }
        }
    }

    private fun requestJSON(survey: Survey): JSONObject {
        val root = JSONObject()
        val data = JSONObject().also { root.put("releve", it) }
        survey.let {
            with(data) {
                with(it) {
                    put("name", name)
                    // A survey without a project is filed under the default project passed to the
                    // constructor.
                    put("project_id", (project?.id ?: defaultProjectId).value.toInt())
                    // For these plain puts, org.json leaves the key out when the value is null. In
                    // contrast, soil_type, quality_list and quality_cover are always sent, as JSON
                    // null when unset.
                    put("surface", surface)
                    put("total_cover", cover)
                    put("remark", comment)
                    put("orientation", aspect)
                    put("slope", slope)
                    put("soil_type", soilType?.id ?: JSONObject.NULL)
                    put("soil_ph", pH)
                    put("trees_height", treeLayerHeight)
                    put("trees_cover", treeLayerCover)
                    put("bushes_height", shrubLayerHeight)
                    put("bushes_cover", shrubLayerCover)
                    put("herbaceous_height", herbaceousLayerHeight)
                    put("herbaceous_cover", herbaceousLayerCover)
                    put("moss_cover", mossLayerCover)
                    put("crypto_cover", cryptogamLayerCover)
                    put("lichens_cover", lichenLayerCover)
                    put("algae_cover", algaeLayerCover)
                    put("litter_cover", litterCover)
                    put("soil_cover", openSoilCover)
                    put("rocks_cover", rockCover)
                    put("water_cover", waterCover)
                    put("quality_list", speciesCompleteness?.id ?: JSONObject.NULL)
                    put("quality_cover", coverQuality?.id ?: JSONObject.NULL)
                }
            }
        }
        return root
    }

    companion object {
        /**
         * Accepts a single-digit API version and captures the numeric survey id as group 1.
         */
        private val surveyIdPattern = Pattern.compile("/rest/v\\d/releves/(\\d+)")
    }
}
