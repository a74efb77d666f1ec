/*
 * Summary of one topic: its id, name, mission count, and flags for missing reports and pending
 * uploads.
 */
package ch.elvinix.florapp.domain.model.missions

import java.io.Serializable

class MissionTopicGroup(
    val id: TopicId,
    val name: String,
    val numberOfMissions: Int,
    val hasMissingReports: Boolean,
    val hasPendingUploads: Boolean
) : Serializable
