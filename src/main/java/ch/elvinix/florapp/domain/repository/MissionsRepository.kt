/*
 * Declares storage of missions, their topics and protocols, their reports, and a per-mission
 * favorite flag. Missions are read, saved and deleted by MissionId. Reports are saved one by one
 * and read back through an optional ReportFilter.
 */
package ch.elvinix.florapp.domain.repository

import ch.elvinix.florapp.domain.model.missions.Mission
import ch.elvinix.florapp.domain.model.missions.MissionId
import ch.elvinix.florapp.domain.model.missions.MissionOverview
import ch.elvinix.florapp.domain.model.missions.MissionReport
import ch.elvinix.florapp.domain.model.missions.MissionReportId
import ch.elvinix.florapp.domain.model.missions.Protocol
import ch.elvinix.florapp.domain.model.missions.Topic
import java.util.Date

interface MissionsRepository {
    /**
     * Translated names are given in language.
     */
    fun missionOverviews(language : String) : List<MissionOverview>

    fun topics() : List<Topic>

    fun protocols() : List<Protocol>

    fun mission(id : MissionId) : Mission?

    fun saveMission(mission : Mission)

    fun saveTopic(topic : Topic)

    fun saveProtocol(protocol : Protocol)

    fun deleteMission(id : MissionId)

    /**
     * Reports are deleted by mission id and date, not by MissionReportId.
     */
    fun deleteReport(id : MissionId, date : Date)

    /**
     * The returned id is nullable, so callers must handle a save that yields no id.
     */
    fun saveReport(report : MissionReport) : MissionReportId?

    fun reports(filter : ReportFilter?) : List<MissionReport>

    fun addMissionToFavorites(id : MissionId)

    fun removeMissionFromFavorites(id : MissionId)

    fun isMissionFavorite(id : MissionId) : Boolean

    /**
     * Every field defaults to null, so a filter can name only the fields it needs.
     */
    class ReportFilter(
        val id : MissionReportId? = null,
        val mission : MissionId? = null,
        val uploaded : Boolean? = null)
}
