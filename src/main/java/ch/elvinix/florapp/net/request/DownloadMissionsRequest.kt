package ch.elvinix.florapp.net.request

import ch.elvinix.florapp.data.json.MissionJson
import ch.elvinix.florapp.domain.SpeciesResolver
import ch.elvinix.florapp.domain.model.missions.Mission
import ch.elvinix.florapp.domain.model.missions.MissionId
import ch.elvinix.florapp.net.user.CredentialsProvider
import ch.elvinix.florapp.util.JsonArraySplitter

import java.io.InputStream
import java.util.NoSuchElementException

import org.json.JSONObject

internal class DownloadMissionsRequest(private val credentialsProvider: CredentialsProvider?) : CancellableRequest() {

    /**
     * Pairs a local mission id with its version for the batch request body.
     */
    class MissionKey(val id: MissionId, val version: String)

    sealed class Result {
        /**
         * Returned for an element that has no data object, carrying only its id and version.
         */
        class MissionKey(val id: MissionId, private val version: String) : Result()
        class MissionData(val mission: Mission) : Result()
    }

    /**
     * Download missions from the server
     * @param keysList a collection of local mission versions
     * @return a stream of MissionData or MissionKey elements which should be closed, otherwise
     *   the underlying stream will be closed only at the end of the iteration.
     */
    fun execute(keysList: List<MissionKey>, speciesResolver: SpeciesResolver): MissionDataIterator {
        val httpRequest = HttpRequest(HttpRequest.missionsUrl("/missions/batch"), credentialsProvider)
        val request = setRequest(httpRequest)
        request.method = "POST"
        // With no local keys, the POST is sent without a body.
        if (!keysList.isEmpty()) {
            // Body format is available=id:version,... e.g. ids 3 and 7 at versions "a" and "b"
            // give "available=3:a,7:b".
            val body = "available=" + keysList.joinToString(",") {
                "${it.id.value}:${it.version}"
            }
            request.body = body
            // Only bodies longer than 300 characters are gzipped.
            request.gzipBody = body.length > 300
        }
        val response = request.execute()
        // The iterator takes over the response stream and closes it.
        return MissionDataIterator(response.stream, speciesResolver)
    }

    /**
     * An iterator defined specifically to process the stream from the service. It reads the items
     * on the fly, so that they don't all need to be held in memory at once.
     */
    internal class MissionDataIterator(
        private val stream: InputStream,
        private val speciesResolver: SpeciesResolver,
    ) : Iterator<DownloadMissionsRequest.Result>, AutoCloseable {

        private val splitter: JsonArraySplitter = JsonArraySplitter(stream)
        /**
         * Reads one element ahead, so hasNext() is a null check and the first element is parsed
         * before execute returns.
         */
        private var missionData: Result? = try {
            nextMission()
        } catch (e: Exception) {
            runCatching { stream.close() }
            throw e
        }

        override fun hasNext(): Boolean {
            return missionData != null
        }

        override fun next(): Result {
            val currentMissionData: Result = missionData ?: throw NoSuchElementException()
            missionData = nextMission()
            return currentMissionData
        }

        private fun nextMission(): Result? {
            if (splitter.hasNext()) {
                val missionJSON = JSONObject(splitter.next())
                // An element with a data object becomes MissionData; any other must carry id and
                // version, or getInt/getString throw.
                missionJSON.optJSONObject("data")?.let {
                    val mission = MissionJson.mission(it, speciesResolver)
                    return Result.MissionData(mission)
                }
                return Result.MissionKey(MissionId(missionJSON.getInt("id")), missionJSON.getString("version"))
            } else {
                // The stream is closed as soon as the array is exhausted, so full iteration needs
                // no explicit close.
                close()
                return null
            }
        }

        override fun close() {
            stream.close()
        }
    }
}
