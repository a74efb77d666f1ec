/*
 * Serializable summary of a mission group, with its mission count and its report and upload flags.
 */
package ch.elvinix.florapp.domain.model.missions

import java.io.Serializable

class MissionGroup(
    val id: MissionGroupId,
    val name: String,
    val numberOfMissions: Int,
    val hasMissingReports: Boolean,
    val hasPendingUploads: Boolean,
) : Serializable
