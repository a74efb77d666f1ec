/*
 * Sends the optional extra details of an observation that is already on the server, as a PUT to
 * that observation's supplements resource. The companion method required tells whether any such
 * detail is set. execute builds the body in two parts: requestJSON writes the values that have
 * their own API field, and unsupportedSupplements folds all the others into one text block. The
 * observation must already carry a remote id, because the id forms the URL.
 */
package ch.elvinix.florapp.net.request

import ch.elvinix.florapp.domain.model.Observation
import ch.elvinix.florapp.net.user.CredentialsProvider
import ch.elvinix.florapp.util.extension.trimToNull

import org.json.JSONObject

class UploadSupplementsRequest(private val credentialsProvider: CredentialsProvider) : CancellableRequest() {

    fun execute(observation: Observation) {
        // Throws IllegalArgumentException before any request is built when the observation has no
        // remote id; the id then goes into the URL template by plain string replacement.
        val remoteId = observation.remoteId?.value?.toInt()
                ?: throw IllegalArgumentException("Remote id must not be null")
        val url = "https://obs.fieldrecords.example/rest/v4/observations/{observation}/supplements.json"
                .replace("{observation}", remoteId.toString())
        // The object returned by setRequest is set up and executed inside run, and the response is
        // not inspected here.
        setRequest(HttpRequest(url, credentialsProvider)).run {
            method = "PUT"
            body = requestJSON(observation).toString()
            execute()
        }
    }

    /**
     * Nests every value under a data key. Each supplement with its own API field is written only
     * when it is set, except releve_stratum, which is always written and becomes JSON null when no
     * stratum is chosen.
     */
    private fun requestJSON(observation: Observation): JSONObject {
        val root = JSONObject()
        val data = JSONObject().also { root.put("data", it) }
        observation.let {
            with (data) {
                with(it) {
                    substrate?.run { put("substrate", substrate?.id) }
                    put("releve_stratum", stratum?.id ?: JSONObject.NULL)
                    absoluteDominance?.run { put("cover_abs", absoluteDominance?.toDouble()) }
                    aggregation?.run { put("cat_aggregation", aggregation?.id) }
                    abundanceComment?.run { put("abundance", abundanceComment) }
                }
                // Supplements without a dedicated API field are sent as text in this field
                unsupportedSupplements(observation)?.run { put("plant_height", this) }
            }
        }
        return root
    }

    /**
     * Builds one key: value line per set supplement. For example, fertility id 3 together with
     * isOnMoss gives the two lines fertility: 3 and onMoss: true before trimToNull is applied, and
     * the caller writes the field only when the result is non-null. Most entries send a catalogue
     * id, specialLocation sends its code, and dbh is truncated to an int.
     */
    private fun unsupportedSupplements(observation: Observation): String? {
        return StringBuilder().apply {
            observation.fertility?.run { append("fertility: ${id}").append("\n") }
            observation.habitat?.run { append("habitat: ${id}").append("\n") }
            // Line breaks inside the free-text descriptions are written as a backslash followed by
            // n, so each description stays on a single line of the block.
            observation.habitatDescription?.run { append("habitatDescription: ${this.replace("\n", "\\n") }").append("\n") }
            observation.substrateDescription?.run { append("substrateDescription: ${this.replace("\n", "\\n") }").append("\n") }
            observation.landscapeStructure?.run { append("landscapeStructure: ${id}").append("\n") }
            observation.microHabitat?.run { append("microHabitat: ${id}").append("\n") }
            observation.specialLocation?.run { append("specialLocation: ${code}").append("\n") }
            observation.populationSize?.run { append("populationSize: ${id}").append("\n") }
            observation.treeDiameterAtBreastHeight?.run { append("dbh: ${toInt()}").append("\n") }
            observation.host?.run { append("host: ${id}").append("\n") }
            observation.tree?.run { append("tree: ${id}").append("\n") }
            // Only the first three accompanying trees are listed, numbered 1 to 3; any further
            // trees are not sent.
            if (observation.accompanyingTrees.isNotEmpty()) { append("accompanyingTree1: ${observation.accompanyingTrees[0].id}").append("\n") }
            if (observation.accompanyingTrees.size >= 2) { append("accompanyingTree2: ${observation.accompanyingTrees[1].id}").append("\n") }
            if (observation.accompanyingTrees.size >= 3) { append("accompanyingTree3: ${observation.accompanyingTrees[2].id}").append("\n") }
            observation.identificationBook?.run { append("identificationBook: ${id}").append("\n") }
            observation.identificationBookFreeText?.run { append("identificationBookFreeText: ${this}").append("\n") }
            observation.woodDegradation?.run { append("woodDegradation: ${id}").append("\n") }
            observation.woodType?.run { append("woodType: ${id}").append("\n") }
            observation.specimenLabel?.run { append("specimenLabel: ${this}").append("\n") }
            // Both flags are written only when true, so the server cannot tell false apart from
            // unset.
            if (observation.isOnMoss) { append("onMoss: true").append("\n") }
            if (observation.isOnWood) { append("onWood: true").append("\n") }
        }.toString().trimToNull()
    }

    companion object {
        /**
         * True when at least one field that requestJSON or unsupportedSupplements would write is
         * set. The list must stay in step with those two methods, or a supplement could be set yet
         * never count as needing an upload.
         */
        fun required(observation: Observation): Boolean = observation.run {
            with (observation) {
                fertility != null
                        || habitat != null
                        || habitatDescription != null
                        || substrate != null
                        || substrateDescription != null
                        || stratum != null
                        || absoluteDominance != null
                        || aggregation != null
                        || abundanceComment != null
                        || landscapeStructure != null
                        || microHabitat != null
                        || specialLocation != null
                        || populationSize != null
                        || treeDiameterAtBreastHeight != null
                        || host != null
                        || tree != null
                        || accompanyingTrees.isNotEmpty()
                        || identificationBook != null
                        || identificationBookFreeText != null
                        || woodDegradation != null
                        || woodType != null
                        || specimenLabel != null
                        || isOnMoss
                        || isOnWood
            }
        }
    }
}
