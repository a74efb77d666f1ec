/*
 * Serializes a mission report into one flat JSON object and POSTs it, with the caller's
 * credentials, to the missions service's /reports path. execute builds the body with requestJSON
 * before sending and ignores the response. Most optional report fields are written even when
 * absent, as an explicit JSON null, so the payload carries the same set of keys for every report.
 */
package ch.elvinix.florapp.net.request

import ch.elvinix.florapp.domain.model.missions.MissionReport
import ch.elvinix.florapp.net.user.CredentialsProvider
import ch.elvinix.florapp.util.extension.formatISODate

import org.json.JSONObject

class UploadMissionReportRequest(private val credentialsProvider: CredentialsProvider) {

    /**
     * The URL comes from HttpRequest.missionsUrl. Unlike the other upload classes here, this class
     * does not extend CancellableRequest and does not pass its request through setRequest.
     */
    fun execute(report: MissionReport) {
        val url = HttpRequest.missionsUrl("/reports")
        val request = HttpRequest(url, credentialsProvider)
        request.method = "POST"
        request.body = requestJSON(report)

        request.execute()
    }

    private fun requestJSON(report: MissionReport): String {
        return JSONObject().apply {
            this.put("@version", 1)
            // Ids are narrowed with toInt(). mission and person are sent as JSON numbers, while
            // key is sent as the decimal string of the id, so id 42 becomes "42".
            this.put("key", report.id?.value?.toInt()?.toString() ?: "")
            this.put("mission", report.mission.id.value.toInt())
            this.put("person", report.observer.value.toInt())
            // JSONObject.NULL is used instead of a Kotlin null because org.json's put with a null
            // value removes the key rather than writing null.
            this.put("date", report.date?.formatISODate() ?: JSONObject.NULL)

            // Enumerated values are sent by their code, or by id for estimatedSize and size for
            // gridResolution, rather than by name.
            this.put("degreeOfCompletion", report.degreeOfCompletion?.code ?: JSONObject.NULL)
            this.put("problemOccurred", report.problemOccurred ?: JSONObject.NULL)
            this.put("comment", report.comment ?: JSONObject.NULL)
            this.put("stationState", report.stationState?.code ?: JSONObject.NULL)
            this.put("evolution", report.evolution?.code ?: JSONObject.NULL)
            this.put("estimatedSize", report.estimatedSize?.id ?: JSONObject.NULL)
            this.put("preciseCount", report.preciseCount ?: JSONObject.NULL)
            this.put("surface", report.surface ?: JSONObject.NULL)
            this.put("populationSizeComment", report.populationSizeComment ?: JSONObject.NULL)
            this.put("threat", report.threat?.code ?: JSONObject.NULL)
            this.put("threatDescription", report.threatDescription ?: JSONObject.NULL)
            this.put("threatLevel", report.threatLevel?.code ?: JSONObject.NULL)
            this.put("photo", report.photo ?: JSONObject.NULL)
            this.put("delimitation", report.delimitation ?: JSONObject.NULL)
            this.put("grid", report.grid ?: JSONObject.NULL)
            this.put("gridResolution", report.gridResolution?.size ?: JSONObject.NULL)
            this.put("tracklog", report.tracklog ?: JSONObject.NULL)
            this.put("partialVisit", report.partialVisit ?: JSONObject.NULL)
            this.put("abundanceEstimations", report.abundanceEstimations ?: JSONObject.NULL)
            this.put("preciseCounts", report.preciseCounts ?: JSONObject.NULL)
        }.toString()
    }
}
