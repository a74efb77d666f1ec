/*
 * Summary of one report: its date, an optional degree of completion, and completed and uploaded
 * flags.
 */
package ch.elvinix.florapp.domain.model.missions

import java.io.Serializable
import java.util.Date

class MissionReportOverview(
    val date: Date,
    val degreeOfCompletion: DegreeOfCompletion?,
    val completed: Boolean,
    val uploaded: Boolean,
) : Serializable
