/*
 * Holds optional criteria for missions and tests each MissionOverview against them. An empty set
 * or a null flag means that criterion is off. match checks each active criterion in turn and
 * rejects on the first miss, reading favorite status from a lookup the caller supplies. equals and
 * hashCode compare the id sets as lists sorted by value. The companion builds the normalized
 * search texts for a mission, apart from any filter.
 */
package ch.elvinix.florapp.domain.model.missions

import ch.elvinix.florapp.domain.model.SpeciesId
import ch.elvinix.florapp.util.Filter
import ch.elvinix.florapp.util.FilterText
import java.io.Serializable
import java.util.Arrays

data class MissionFilter(
    val markerColor: Set<MissionMarkerColor> = emptySet(),
    val targetSpecies: Set<SpeciesId> = emptySet(),
    val topics: Set<TopicId> = emptySet(),
    val missionTypes: Set<MissionTypeNameId> = emptySet(),
    val favorite: Boolean? = null,
    val hasMissingReport: Boolean? = null,
    val hasPendingUpload: Boolean? = null
) : Serializable {
    /**
     * Computed once at construction. It is true only when every set is empty and every flag is
     * null, and then match accepts any mission.
     */
    val isEmpty = markerColor.isEmpty() && targetSpecies.isEmpty() && topics.isEmpty() &&
            missionTypes.isEmpty() && favorite == null && hasMissingReport == null && hasPendingUpload == null

    /**
     * Set fields are compared as sorted lists rather than as sets, and topics take part in
     * equality.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is MissionFilter) return false

        return markerColor == other.markerColor &&
                favorite == other.favorite &&
                hasMissingReport == other.hasMissingReport &&
                hasPendingUpload == other.hasPendingUpload &&
                targetSpeciesList() == other.targetSpeciesList() &&
                topicsList() == other.topicsList() &&
                missionTypeList() == other.missionTypeList()
    }

    /**
     * Combines the field hashes into one array hash. Topics are left out, so filters that differ
     * only in topics share a hash, which still agrees with equals.
     */
    override fun hashCode(): Int {
        return Arrays.hashCode(
            arrayOf(
                markerColor.hashCode(),
                targetSpeciesList().hashCode(),
                missionTypeList().hashCode(),
                favorite?.hashCode() ?: 0,
                hasMissingReport?.hashCode() ?: 0,
                hasPendingUpload?.hashCode() ?: 0
            )
        )
    }

    /** Returns true only if the given [mission] matches all enabled (non-null / non-empty) criteria. */
    fun match(mission: MissionOverview, isFavorite: (MissionId) -> Boolean): Boolean {
        // An empty color set lets any color through. For example, {GREEN} rejects a YELLOW
        // mission.
        if (markerColor.isNotEmpty() && !markerColor.contains(mission.markerColor)) return false
        // A mission without a species never passes an active species criterion.
        if (targetSpecies.isNotEmpty() && !(mission.species != null && targetSpecies.contains(mission.species.id))) return false
        if (topics.isNotEmpty()) {
            val missionTopics = mission.topicIds
            // With topics set, a mission needs at least one shared topic, so one with no topics is
            // rejected at once.
            if (missionTopics.isEmpty()) return false
            if (missionTopics.none { topics.contains(it) }) return false
        }
        if (missionTypes.isNotEmpty() && !missionTypes.contains(mission.typeId)) return false
        if (favorite != null) {
            // Favorite status comes from the caller's lookup, not from the mission. favorite =
            // false keeps only non-favorites.
            val isMissionFav = isFavorite(mission.id)
            if (isMissionFav != favorite) return false
        }
        // Report status flags are OR-ed together: selecting both gives missions with a missing
        // report OR having a report yet to be uploaded.
        return (hasMissingReport == null && hasPendingUpload == null) || matchesReportFlags(mission)
    }

    // Lists are sorted by value so that equals/hashCode compare the elements in a fixed order.
    private fun targetSpeciesList() = targetSpecies.sortedBy { it.value }
    private fun topicsList() = topics.sortedBy { it.value }
    private fun missionTypeList() = missionTypes.sortedBy { it.value }

    /**
     * Each flag set to true adds the missions in that state, and hasPendingUpload = false adds
     * missions that are completed and uploaded. For example, hasMissingReport = true with
     * hasPendingUpload = false accepts a mission with a missing report or one already uploaded.
     */
    private fun matchesReportFlags(mission: MissionOverview): Boolean {
        return (hasMissingReport == true && mission.hasMissingReport) ||
                (hasPendingUpload == true && mission.hasPendingUpload) ||
                (hasPendingUpload == false && mission.isCompletedAndUploaded)
    }

    companion object {
        /**
         * Builds one normalized text per searchable field. Null fields become empty strings, and
         * the mission id and station value are turned into text so they can be searched too.
         */
        fun filterText(mission: MissionOverview) = listOf(
            FilterText(Filter.normalize(mission.name)),
            FilterText(Filter.normalize(mission.area ?: "")),
            FilterText(Filter.normalize(mission.typeName)),
            FilterText(Filter.normalize(mission.species?.name ?: "")),
            FilterText(Filter.normalize(mission.species?.altName ?: "")),
            FilterText(Filter.normalize(mission.extra ?: "")),
            FilterText(Filter.normalize(mission.id.value.toString())),
            FilterText(Filter.normalize(mission.station?.value?.toString() ?: "")),
        )
    }
}
