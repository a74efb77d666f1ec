/*
 * Holds a mission's summary and derives local progress flags and a map marker colour from its
 * reports, status and progress. The report flags read only the reports list, and each of them is
 * false when that list is empty. localStatus combines the server status with the last report's
 * degree of completion, and markerColor uses either progress or localStatus as its source.
 * Equality and hashing use only id, so two overviews with the same id but different reports are
 * treated as the same item.
 */
package ch.elvinix.florapp.domain.model.missions

import ch.elvinix.florapp.domain.model.Coordinate
import ch.elvinix.florapp.domain.model.Species
import java.io.Serializable

class MissionOverview(
    val id: MissionId,
    val version: String,
    val type: MissionType,
    val `public`: Boolean,
    val name: String,
    val area: String?,
    val species: Species?,
    val station: StationId?,
    val status: MissionStatus,
    val progress: MissionProgress,
    val typeId: MissionTypeNameId,
    val typeName: String,
    val extra: String?,
    val markerColorSource: MissionMarkerColorSource,
    val location: Coordinate,
    val overlays: List<MissionOverlay>,
    val reports: List<MissionReportOverview>,
    val protocolId: Int?,
    val topicIds: List<TopicId>
) : Serializable {
    val isStarted: Boolean
        // Based on the local reports, not on status
        get() = reports.isNotEmpty()

    val isCompleted: Boolean
        // Based on the local reports, not on status
        get() = reports.isNotEmpty() && reports.all { it.completed }

    /**
     * Needs every report to be both completed and uploaded; an empty list gives false even though
     * all() alone would be true.
     */
    val isCompletedAndUploaded: Boolean
        get() = reports.isNotEmpty() && reports.all { it.completed && it.uploaded }

    /**
     * For a non-empty list this is always the opposite of isCompleted.
     */
    val hasMissingReport: Boolean
        get() = reports.isNotEmpty() && reports.any { !it.completed }

    val hasPendingUpload: Boolean
        get() = reports.isNotEmpty() && reports.any { it.completed && !it.uploaded }

    val localStatus: MissionStatus
        get() {
            // Falls back to the server status when there are no reports or the last report has no
            // degree of completion.
            val lastReportDegreeOfCompletion = reports.lastOrNull()?.degreeOfCompletion
                ?: return status

            return status.localStatus(lastReportDegreeOfCompletion)
        }

    /**
     * PROGRESS always uses progress; DEFAULT uses it only for FLASH_INVENTORY, so a DEFAULT
     * mission of any other type is coloured by localStatus.
     */
    val markerColor: MissionMarkerColor?
        get() = if (markerColorSource == MissionMarkerColorSource.PROGRESS || (markerColorSource == MissionMarkerColorSource.DEFAULT && type == MissionType.FLASH_INVENTORY)) {
            // Color follows the mission's progress, which allows intermediate colours
            // for missions such as Flash Inventories.
            when (progress) {
                MissionProgress.UNDEFINED -> MissionMarkerColor.ORANGE
                MissionProgress.NOT_STARTED -> MissionMarkerColor.ORANGE
                MissionProgress.STARTED -> MissionMarkerColor.YELLOW
                MissionProgress.ADVANCED -> MissionMarkerColor.GREEN
                MissionProgress.WELL_ADVANCED -> MissionMarkerColor.DARK_GREEN
            }
        } else {
            // Use local status for marker color, instead of the server status, so that the
            // degree of completion of the latest local report is taken into account.
            when (localStatus) {
                MissionStatus.AVAILABLE -> MissionMarkerColor.ORANGE
                MissionStatus.PARTIALLY_COMPLETED_NOBODY_RESPONSIBLE -> MissionMarkerColor.YELLOW
                MissionStatus.PARTIALLY_COMPLETED_SOMEBODY_RESPONSIBLE -> MissionMarkerColor.GREEN
                MissionStatus.COMPLETED -> MissionMarkerColor.DARK_GREEN
                // No marker colour for these statuses.
                MissionStatus.NOT_COMPLETABLE, MissionStatus.ARCHIVED -> null
            }
        }

    /**
     * Matches hashCode, which also uses only id.
     */
    override fun equals(other: Any?): Boolean {
        return other is MissionOverview && other.id == id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }
}
