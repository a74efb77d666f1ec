/*
 * Stores missions, mission reports, protocols and topics in SQLite tables through the
 * DatabaseProvider, and keeps the favorite mission ids as one comma-separated property. Reads turn
 * cursor rows into domain objects: scalar columns map through fromId, fromCode or fromSize
 * lookups, many with fallbacks, and JSON text columns go through MissionJson, which also
 * serializes them back on save. Full missions come from missions(), which reports() reuses to
 * attach each report's mission. missionOverviews() walks a join of missions and reports and groups
 * consecutive rows per mission with reportOverviews(). Writes go through upsert keyed on id, and
 * favorite operations share a lock and load the stored set lazily on first use.
 */
package ch.elvinix.florapp.data.repository

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteConstraintException

import androidx.core.database.getFloatOrNull
import androidx.core.database.getIntOrNull
import androidx.core.database.getStringOrNull

import ch.elvinix.florapp.data.database.DatabaseProvider
import ch.elvinix.florapp.data.database.Param
import ch.elvinix.florapp.data.database.getBoolean
import ch.elvinix.florapp.data.database.getBooleanOrNull
import ch.elvinix.florapp.data.json.MissionJson
import ch.elvinix.florapp.domain.SpeciesResolver
import ch.elvinix.florapp.domain.model.Abundance
import ch.elvinix.florapp.domain.model.AbundanceUnit
import ch.elvinix.florapp.domain.model.Coordinate
import ch.elvinix.florapp.domain.model.EvolutionTrend
import ch.elvinix.florapp.domain.model.Grid
import ch.elvinix.florapp.domain.model.PersonId
import ch.elvinix.florapp.domain.model.ProjectId
import ch.elvinix.florapp.domain.model.SpeciesId
import ch.elvinix.florapp.domain.model.StationState
import ch.elvinix.florapp.domain.model.missions.DegreeOfCompletion
import ch.elvinix.florapp.domain.model.missions.Mission
import ch.elvinix.florapp.domain.model.missions.MissionId
import ch.elvinix.florapp.domain.model.missions.MissionMarkerColorSource
import ch.elvinix.florapp.domain.model.missions.MissionOverview
import ch.elvinix.florapp.domain.model.missions.MissionProgress
import ch.elvinix.florapp.domain.model.missions.MissionReport
import ch.elvinix.florapp.domain.model.missions.MissionReportId
import ch.elvinix.florapp.domain.model.missions.MissionReportOverview
import ch.elvinix.florapp.domain.model.missions.MissionReportType
import ch.elvinix.florapp.domain.model.missions.MissionStatus
import ch.elvinix.florapp.domain.model.missions.MissionType
import ch.elvinix.florapp.domain.model.missions.MissionTypeName
import ch.elvinix.florapp.domain.model.missions.MissionTypeNameId
import ch.elvinix.florapp.domain.model.missions.Protocol
import ch.elvinix.florapp.domain.model.missions.StationId
import ch.elvinix.florapp.domain.model.missions.Threat
import ch.elvinix.florapp.domain.model.missions.ThreatLevel
import ch.elvinix.florapp.domain.model.missions.Topic
import ch.elvinix.florapp.domain.model.missions.TopicId
import ch.elvinix.florapp.domain.repository.MasterDataRepository
import ch.elvinix.florapp.domain.repository.MissionsRepository
import ch.elvinix.florapp.domain.repository.RepositoryException
import ch.elvinix.florapp.util.extension.formatISODate
import ch.elvinix.florapp.util.extension.parseISODate

import java.util.Date
import java.util.concurrent.locks.ReentrantLock

import kotlin.concurrent.withLock

import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements MissionsRepository over the database from provider. masterData resolves species ids
 * into species objects while rows are read, and propertiesDataSource holds the favorites list.
 * Apart from the cached favorites set, an instance holds no data of its own.
 */
public class DatabaseMissionsRepository(
    private val provider: DatabaseProvider,
    private val masterData: MasterDataRepository,
    private val propertiesDataSource: PropertiesDataSource,
) : MissionsRepository {
    /**
     * Guards favoritesLoaded and favorites together, so the lazy load and each read-modify-write
     * of the set happen as one step across threads.
     */
    private val favoritesMutex = ReentrantLock()
    /**
     * Set to true only after favorites is assigned, so favorites is never read before it is
     * initialized.
     */
    private var favoritesLoaded = false
    /**
     * Replaced with a new immutable set on every change rather than mutated, and written back in
     * full after each change.
     */
    private lateinit var favorites: Set<MissionId>

    /**
     * Returns reports newest first. Each non-null filter field narrows the query, and a null
     * filter or null field matches every row through the ':x is null' clauses. The cursor is read
     * twice: first to collect the distinct mission ids, then, once those missions are loaded in
     * one query, to build the reports.
     */
    override fun reports(filter: MissionsRepository.ReportFilter?): List<MissionReport> {
        return buildList {
            provider.database.query(
                """
            select *
            from missionReports
            where (id = :id or :id is null)
                and (mission = :mission or :mission is null)
                and (uploaded = :uploaded or :uploaded is null)
            order by date desc
        """,
                Param(name = "id", value = filter?.id?.value),
                Param(name = "mission", value = filter?.mission?.value),
                Param(name = "uploaded", value = filter?.uploaded),
            ).use { cursor ->
                val missionIds = mutableSetOf<MissionId>()
                // The first pass starts before the first row, so every row is visited. Only the
                // mission column is needed here, read with getColumnIndexOrThrow so a missing
                // column fails at once.
                while (cursor.moveToNext()) {
                    missionIds.add(MissionId(cursor.getInt(cursor.getColumnIndexOrThrow("mission"))))
                }
                // A single missions() call covers all referenced ids, so each distinct mission is
                // built once even when many reports share it. Example: reports for missions 4, 4
                // and 9 give one query with ids [4, 9] and a map of two entries.
                val missions = missions("m.id in :ids", Param(name = "ids", value = missionIds.map { it.value })).associateBy { it.id }
                // Rewinds after the first pass. With no rows nothing is added and the result is an
                // empty list.
                if (cursor.moveToFirst()) {
                    // Column positions are resolved once per query rather than once per row.
                    val i = MissionReportIndexes(cursor)

                    do {
                        val missionId = cursor.getInt(i.mission).let(::MissionId)
                        // A report whose mission was not loaded is skipped. continue inside a
                        // do-while jumps to the moveToNext condition, so the loop still advances.
                        val mission = missions[missionId] ?: continue

                        // Nullable columns stay null in the report, and codes and ids are mapped
                        // through each type's fromCode, fromId or fromSize only when present.
                        // uploaded and showAllFields are read as non-null booleans.
                        add(
                            MissionReport(
                                id = MissionReportId(cursor.getInt(i.id)),
                                mission = mission,
                                observer = PersonId(cursor.getInt(i.observer)),
                                date = cursor.getString(i.date).parseISODate(),
                                degreeOfCompletion = cursor.getStringOrNull(i.degreeOfCompletion)?.let(DegreeOfCompletion::fromCode),
                                problemOccurred = cursor.getBooleanOrNull(i.problemOccurred),
                                comment = cursor.getStringOrNull(i.comment),
                                stationState = cursor.getStringOrNull(i.stationState)?.let(StationState::fromCode),
                                evolution = cursor.getStringOrNull(i.evolution)?.let(EvolutionTrend::fromCode),
                                estimatedSize = cursor.getIntOrNull(i.estimatedSize)?.let(Abundance::fromId),
                                preciseCount = cursor.getIntOrNull(i.preciseCount),
                                surface = cursor.getFloatOrNull(i.surface),
                                populationSizeComment = cursor.getStringOrNull(i.populationSizeComment),
                                threat = cursor.getStringOrNull(i.threat)?.let(Threat::fromCode),
                                threatDescription = cursor.getStringOrNull(i.threatDescription),
                                threatLevel = cursor.getStringOrNull(i.threatLevel)?.let(ThreatLevel::fromCode),
                                photo = cursor.getBooleanOrNull(i.photo),
                                delimitation = cursor.getBooleanOrNull(i.delimitation),
                                grid = cursor.getBooleanOrNull(i.grid),
                                gridResolution = cursor.getIntOrNull(i.gridResolution)?.let(Grid::fromSize),
                                tracklog = cursor.getBooleanOrNull(i.tracklog),
                                partialVisit = cursor.getBooleanOrNull(i.partialVisit),
                                abundanceEstimations = cursor.getBooleanOrNull(i.abundanceEstimations),
                                preciseCounts = cursor.getBooleanOrNull(i.preciseCounts),
                                uploaded = cursor.getBoolean(i.uploaded),
                                showAllFields = cursor.getBoolean(i.showAllFields),
                            )
                        )
                    } while (cursor.moveToNext())
                }
            }
        }
    }

    /**
     * Reuses the shared mission query with an id condition. Returns null when no row matches.
     */
    override fun mission(id: MissionId): Mission? {
        return missions("m.id = :id", Param(name = "id", value = id.value)).firstOrNull()
    }

    /**
     * Builds full missions for the rows matching condition, ordered by id. A null condition
     * becomes 'where 1' and selects every mission. The params are expanded into the condition text
     * by the database helper before it is embedded, so the final query is run with no separate
     * parameters.
     */
    private fun missions(condition: String?, vararg params: Param): List<Mission> {
        return buildList {
            // All topics are loaded once per call and keyed by their raw int id, so each row can
            // look up its topics without another query.
            val topics = topics().associateBy { it.id.value }
            // The protocol column takes the description from missionProtocols when protocolId
            // matches a row there, and otherwise the mission's own stored protocol text. This
            // pairs with saveMission, which writes only one of the two.
            val sql = """
            select m.id, m.version, m.type, m.public, m.name, m.area, m.species, m.station, m.project,
                m.status, m.progress, m.dangerousOrInaccessible, m.typeNameId, m.typeName, m.extra,
                m.protocolId, coalesce(mp.description, m.protocol) as protocol,
                m.information, m.speciesList, m.topics, m.history,
                m.reportType, m.countingUnit, m.desiredGridResolution, m.fields,
                m.locationLatitude, m.locationLongitude, m.perimeter, m.samplingArea,
                m.overlays, m.observations, m.markerColorSource
            from missions m
                left join missionProtocols mp on m.protocolId = mp.id
            where ${condition?.let { provider.database.expandParams(it, *params) } ?: "1"}
            order by m.id
        """
            // One resolver per call, backed by the master data species lookup, is handed to
            // MissionJson when each species list is parsed.
            val resolver = SpeciesResolver(masterData::species)

            // use closes the cursor even if parsing a row throws.
            provider.database.query(sql).use { cursor ->
                if (cursor.moveToFirst()) {
                    val i = MissionIndexes(cursor)

                    do {
                        // A null topics column yields no ids. Ids with no stored topic are dropped
                        // from topics but kept in topicIds, and the topics that are found are
                        // sorted by ascending priority. Example: ids [3, 8, 5], with only 3
                        // (priority 2) and 5 (priority 1) stored, give topics [5, 3] and topicIds
                        // [3, 8, 5].
                        val topicIds = cursor.getStringOrNull(i.topics)?.let(::JSONArray)?.let(MissionJson::topicIds) ?: emptyList()
                        val missionTopics = topicIds.mapNotNull { topics[it.value] }.sortedBy { it.priority }
                        // When a lookup returns null, defaults are used: type NORMAL, status
                        // AVAILABLE, progress UNDEFINED, report type MINIMAL and marker color
                        // source DEFAULT. If the type name JSON yields no translated string,
                        // IllegalArgumentException is thrown, which aborts the whole list and not
                        // just this mission.
                        add(
                            Mission(
                                id = MissionId(cursor.getInt(i.id)),
                                version = cursor.getString(i.version),
                                type = MissionType.fromId(cursor.getString(i.missionType)) ?: MissionType.NORMAL,
                                `public` = cursor.getBoolean(i.isPublic),
                                name = cursor.getString(i.name),
                                area = cursor.getStringOrNull(i.area),
                                species = cursor.getIntOrNull(i.species)?.let { masterData.species(SpeciesId(it)) },
                                station = cursor.getIntOrNull(i.station)?.let(::StationId),
                                project = cursor.getIntOrNull(i.project)?.let(::ProjectId),
                                status = MissionStatus.fromId(cursor.getString(i.status)) ?: MissionStatus.AVAILABLE,
                                progress = MissionProgress.fromId(cursor.getString(i.progress)) ?: MissionProgress.UNDEFINED,
                                dangerousOrInaccessible = cursor.getBoolean(i.dangerousOrInaccessible),
                                typeName = MissionTypeName(
                                    id = MissionTypeNameId(cursor.getString(i.typeNameId)),
                                    name = cursor.getString(i.typeName).let(::JSONObject).let(MissionJson::translatedString) ?: throw IllegalArgumentException("Mission type is missing")
                                ),
                                extra = cursor.getStringOrNull(i.extra)?.let(::JSONObject)?.let(MissionJson::translatedString),
                                protocolId = cursor.getIntOrNull(i.protocolId),
                                protocol = cursor.getStringOrNull(i.protocol)?.let(::JSONObject)?.let(MissionJson::translatedString),
                                information = cursor.getStringOrNull(i.information)?.let(::JSONObject)?.let(MissionJson::translatedString),
                                speciesList = cursor.getStringOrNull(i.speciesList)?.let(::JSONArray)?.let { MissionJson.speciesList(it, resolver) } ?: emptyList(),
                                topicIds = topicIds,
                                topics = missionTopics,
                                history = cursor.getStringOrNull(i.history)?.let(::JSONObject)?.let(MissionJson::translatedString),
                                reportType = MissionReportType.fromCode(cursor.getString(i.reportType)) ?: MissionReportType.MINIMAL,
                                countingUnit = AbundanceUnit.fromId(cursor.getInt(i.countingUnit)),
                                desiredGridResolution = cursor.getIntOrNull(i.desiredGridResolution)?.let(Grid::fromSize),
                                fields = cursor.getString(i.fields).let(::JSONObject).let(MissionJson::missionReportFields),
                                location = Coordinate(
                                    cursor.getDouble(i.locationLatitude),
                                    cursor.getDouble(i.locationLongitude)
                                ),
                                perimeter = cursor.getString(i.perimeter).let(::JSONArray).let(MissionJson::geometry),
                                samplingArea = cursor.getString(i.samplingArea).let(::JSONArray).let(MissionJson::geometry),
                                overlays = cursor.getString(i.overlays).let(::JSONArray).let(MissionJson::overlays),
                                observations = cursor.getString(i.observations).let(::JSONArray).let(MissionJson::observations),
                                markerColorSource = MissionMarkerColorSource.fromId(cursor.getString(i.markerColorSource))
                                    ?: MissionMarkerColorSource.DEFAULT
                            )
                        )
                    } while (cursor.moveToNext())
                }
            }
        }
    }

    /**
     * Builds a lighter mission list for one language from a single left join of missions and their
     * reports. A mission with n reports appears in n consecutive rows, and a mission without
     * reports appears in one row whose report columns are null. Ordering by m.id keeps each
     * mission's rows together, which reportOverviews relies on, and ordering by mr.date puts each
     * mission's reports oldest first.
     */
    override fun missionOverviews(language: String): List<MissionOverview> {
        return buildList {
            val sql = """
            select m.id as missionId, m.version, m.type, m.public, m.name, m.area, m.species,
                m.station, m.status, m.progress, m.typeNameId, m.typeName, m.extra,
                m.markerColorSource, m.locationLatitude, m.locationLongitude, m.overlays,
                m.protocolId, m.topics, 
                mr.date as reportDate, mr.degreeOfCompletion as reportDegreeOfCompletion,
                mr.completed as reportCompleted, mr.uploaded as reportUploaded
            from missions m
                left join missionReports mr on mr.mission = m.id
            order by m.id, mr.date
        """

            provider.database.query(sql).use { cursor ->
                if (cursor.moveToFirst()) {
                    // The indexes use the aliases from the select, such as missionId and
                    // reportDate, to tell the columns of the two tables apart.
                    val i = MissionOverviewIndexes(cursor)
                    do {
                        // Translated strings are reduced to the requested language here. A type
                        // name that yields no text becomes 'Unknown Type', while a missing extra
                        // stays null. reportOverviews is called after the earlier arguments are
                        // read from the group's first row, and it moves the cursor to the group's
                        // last row. protocolId and topicIds are then read from that last row,
                        // which carries the same mission columns, and the moveToNext at the end of
                        // this loop lands on the next mission.
                        add(
                            MissionOverview(
                                id = MissionId(cursor.getInt(i.id)),
                                version = cursor.getString(i.version),
                                type = MissionType.fromId(cursor.getString(i.missionType)) ?: MissionType.NORMAL,
                                `public` = cursor.getBoolean(i.isPublic),
                                name = cursor.getString(i.name),
                                area = cursor.getStringOrNull(i.area),
                                species = cursor.getIntOrNull(i.species)?.let { masterData.species(SpeciesId(it)) },
                                station = cursor.getIntOrNull(i.station)?.let(::StationId),
                                status = MissionStatus.fromId(cursor.getString(i.status)) ?: MissionStatus.AVAILABLE,
                                progress = MissionProgress.fromId(cursor.getString(i.progress)) ?: MissionProgress.UNDEFINED,
                                typeId = MissionTypeNameId(cursor.getString(i.typeNameId)),
                                typeName = cursor.getString(i.typeName).let(::JSONObject).let(MissionJson::translatedString)?.item(language) ?: "Unknown Type",
                                extra = cursor.getStringOrNull(i.extra)?.let(::JSONObject)?.let(MissionJson::translatedString)?.item(language),
                                markerColorSource = MissionMarkerColorSource.fromId(cursor.getString(i.markerColorSource)) ?: MissionMarkerColorSource.DEFAULT,
                                location = Coordinate(
                                    latitude = cursor.getDouble(i.locationLatitude),
                                    longitude = cursor.getDouble(i.locationLongitude)
                                ),
                                overlays = cursor.getString(i.overlays).let(::JSONArray).let(MissionJson::overlays),
                                reports = reportOverviews(cursor, i),
                                protocolId = cursor.getIntOrNull(i.protocolId),
                                topicIds = cursor.getStringOrNull(i.topics)?.let(::JSONArray)?.let(MissionJson::topicIds) ?: emptyList()
                            )
                        )
                    } while (cursor.moveToNext())
                }
            }
        }
    }

    /**
     * Inserts or replaces the mission row keyed by id, serializing structured fields to JSON text
     * in the shapes missions() parses back. The species list stores only species ids, and the
     * resolver turns them back into species objects on read.
     */
    override fun saveMission(mission: Mission) {
        provider.database.upsert(
            table = "missions",
            values = ContentValues().apply {
                put("id", mission.id.value)
                put("version", mission.version)
                put("type", mission.type.id)
                put("public", mission.`public`)
                put("name", mission.name)
                put("area", mission.area)
                put("species", mission.species?.id?.value)
                put("station", mission.station?.value)
                put("project", mission.project?.value)
                put("status", mission.status.id)
                put("progress", mission.progress.id)
                put("dangerousOrInaccessible", mission.dangerousOrInaccessible)
                put("typeNameId", mission.typeName.id.value)
                put("typeName", MissionJson.translatedStringToJSON(mission.typeName.name).toString())
                put("extra", mission.extra?.let(MissionJson::translatedStringToJSON)?.toString())

                // Only one of protocolId and protocol is written. With an id, the description is
                // read back from missionProtocols through the join in missions(); without one, the
                // mission's own protocol text is stored.
                if (mission.protocolId != null) {
                    put("protocolId", mission.protocolId)
                } else {
                    put("protocol", mission.protocol?.let(MissionJson::translatedStringToJSON)?.toString())
                }

                put("information", mission.information?.let(MissionJson::translatedStringToJSON)?.toString())
                put("speciesList", JSONArray(mission.speciesList.map { it.id.value }).toString())

                // topicIds wins when it is non-empty. Otherwise the ids come from the topic
                // objects, so a mission built only with topics still stores its ids.
                if (mission.topicIds.isNotEmpty()) {
                    put("topics", JSONArray(mission.topicIds.map(TopicId::value)).toString())
                } else {
                    put("topics", JSONArray(mission.topics.map { it.id.value }).toString())
                }

                put("history", mission.history?.let(MissionJson::translatedStringToJSON)?.toString())
                put("reportType", mission.reportType.code)
                put("countingUnit", mission.countingUnit.id)
                // Stored as the grid size, which Grid.fromSize maps back on read. The value is
                // null when no resolution is set.
                put("desiredGridResolution", mission.desiredGridResolution?.size)
                put("fields", MissionJson.fieldsToJSON(mission.fields).toString())
                put("locationLatitude", mission.location.latitude)
                put("locationLongitude", mission.location.longitude)
                put("perimeter", MissionJson.geometryToJSON(mission.perimeter).toString())
                put("samplingArea", MissionJson.geometryToJSON(mission.samplingArea).toString())
                put("overlays", MissionJson.overlaysToJSON(mission.overlays).toString())
                put("observations", MissionJson.observationsToJSON(mission.observations).toString())
                put("markerColorSource", mission.markerColorSource.id)
            },
            pk = "id",
        )
    }

    // Collects the report rows of the current mission and leaves the cursor on its last row.
    private fun reportOverviews(cursor: Cursor, i: MissionOverviewIndexes) = buildList {
        // Rows belong to this mission while their missionId equals this value. The cursor must be
        // on the group's first row when this is called.
        val missionId = cursor.getInt(i.id)
        do {
            with(i) {
                // A null reportDate marks the joined row of a mission without reports, so it is
                // skipped and that mission gets an empty list. The return leaves only this block, so
                // the loop condition still runs and the cursor still advances.
                val date = date.takeUnless(cursor::isNull)?.let(cursor::getString)?.parseISODate() ?: return@with
                // The completion code is optional, while completed and uploaded are read as
                // non-null booleans.
                add(
                    MissionReportOverview(
                        date = date,
                        degreeOfCompletion = degreeOfCompletion.takeUnless(cursor::isNull)?.let(cursor::getString)?.let(DegreeOfCompletion::fromCode),
                        completed = cursor.getBoolean(completed),
                        uploaded = cursor.getBoolean(uploaded)
                    )
                )
            }
        } while (cursor.moveToNext() && cursor.getInt(i.id) == missionId)
        // The loop stops one row past the group, or past the end when the group is last, so
        // stepping back leaves the cursor on the group's last row for the caller's moveToNext.
        // Example: with rows for missions 5, 5 and 7, a call on row 0 reads rows 0 and 1, stops at
        // row 2 and steps back to row 1; the caller then moves to row 2 for mission 7.
        cursor.moveToPrevious()
    }

    /**
     * Favorites are kept in a separate property and are not changed by this delete.
     */
    override fun deleteMission(id: MissionId) {
        provider.database.execute("delete from missions where id = :id", Param("id", id.value))
    }

    /**
     * Triggers the lazy load on first use, then checks membership in the cached set without
     * reading the property again.
     */
    override fun isMissionFavorite(id: MissionId): Boolean = favoritesMutex.withLock {
        ensureFavoritesLoaded()
        id in favorites
    }

    /**
     * Adding an id that is already present leaves the set unchanged but still rewrites the
     * property.
     */
    override fun addMissionToFavorites(id: MissionId): Unit = favoritesMutex.withLock {
        ensureFavoritesLoaded()
        favorites = favorites + id
        saveFavorites(favorites)
    }

    /**
     * Removing an absent id also rewrites the stored value unchanged. The write happens inside the
     * lock, so concurrent changes cannot save their sets out of order.
     */
    override fun removeMissionFromFavorites(id: MissionId): Unit = favoritesMutex.withLock {
        ensureFavoritesLoaded()
        favorites = favorites - id
        saveFavorites(favorites)
    }

    /**
     * Inserts or replaces the report keyed by id. A null id is put as null, and the id returned by
     * upsert becomes the report's id, so a new report gets its id from the database. The date is
     * stored as ISO date text, the form that deleteReport matches and reports() parses.
     */
    override fun saveReport(report: MissionReport): MissionReportId {
        return try {
            MissionReportId(
                provider.database.upsert(
                    table = "missionReports",
                    values = ContentValues().apply {
                        put("id", report.id?.value)
                        put("mission", report.mission.id.value)
                        put("observer", report.observer.value)
                        put("date", report.date?.formatISODate())
                        put("degreeOfCompletion", report.degreeOfCompletion?.code)
                        put("problemOccurred", report.problemOccurred)
                        put("comment", report.comment)
                        put("stationState", report.stationState?.code)
                        put("evolution", report.evolution?.code)
                        put("estimatedSize", report.estimatedSize?.id)
                        put("preciseCount", report.preciseCount)
                        put("surface", report.surface)
                        put("populationSizeComment", report.populationSizeComment)
                        put("threat", report.threat?.code)
                        put("threatDescription", report.threatDescription)
                        put("threatLevel", report.threatLevel?.code)
                        put("photo", report.photo)
                        put("delimitation", report.delimitation)
                        put("grid", report.grid)
                        put("gridResolution", report.gridResolution?.size)
                        put("tracklog", report.tracklog)
                        put("partialVisit", report.partialVisit)
                        put("abundanceEstimations", report.abundanceEstimations)
                        put("preciseCounts", report.preciseCounts)
                        put("showAllFields", report.showAllFields)
                        put("completed", report.completed)
                        put("uploaded", report.uploaded)
                    },
                    pk = "id"
                )
            )
        } catch (e: SQLiteConstraintException) {
            // Every constraint violation is rethrown as RepositoryException, with a message that
            // reports a duplicate for that mission and day. The original exception is not
            // attached.
            throw RepositoryException("Duplicate mission report for mission ${report.mission} and day ${report.date?.formatISODate()}")
        }
    }

    /**
     * Removes a mission's reports for one date by matching the text formatISODate produces, the
     * same form saveReport writes.
     */
    override fun deleteReport(id: MissionId, date: Date) {
        provider.database.execute(
            "delete from missionReports where mission = :mission and date = :date",
            Param("mission", id.value),
            Param("date", date.formatISODate())
        )
    }

    /**
     * Reads columns by position, in the order of the select list. A row whose description JSON
     * yields no translated string is skipped, and continue moves on to the do-while condition, so
     * the next row is still read.
     */
    override fun protocols(): List<Protocol> {
        return buildList {
            provider.database.query("select id, version, description from missionProtocols").use { cursor ->
                if (cursor.moveToFirst()) {
                    do {
                        add(
                            Protocol(
                                id = cursor.getInt(0),
                                version = cursor.getString(1),
                                description = cursor.getString(2).let(::JSONObject).let(MissionJson::translatedString) ?: continue
                            )
                        )
                    } while (cursor.moveToNext())
                }
            }
        }
    }

    /**
     * Upsert keyed by id. The description is stored in the JSON form that protocols() and the join
     * in missions() read back.
     */
    override fun saveProtocol(protocol: Protocol) {
        provider.database.upsert(
            table = "missionProtocols",
            values = ContentValues().apply {
                put("id", protocol.id)
                put("version", protocol.version)
                put("description", MissionJson.translatedStringToJSON(protocol.description).toString())
            },
            pk = "id"
        )
    }

    /**
     * Follows the same pattern as protocols(): columns are read by position, and rows with no
     * translated name are skipped. missions() calls this once per call to attach topics.
     */
    override fun topics(): List<Topic> {
        return buildList {
            provider.database.query("select id, version, name, priority from missionTopics").use { cursor ->
                if (cursor.moveToFirst()) {
                    do {
                        add(
                            Topic(
                                id = TopicId(cursor.getInt(0)),
                                version = cursor.getString(1),
                                name = cursor.getString(2).let(::JSONObject).let(MissionJson::translatedString) ?: continue,
                                priority = cursor.getInt(3)
                            )
                        )
                    } while (cursor.moveToNext())
                }
            }
        }
    }

    /**
     * Priority is stored as given, and missions() sorts each mission's topics by it in ascending
     * order.
     */
    override fun saveTopic(topic: Topic) {
        provider.database.upsert(
            table = "missionTopics",
            values = ContentValues().apply {
                put("id", topic.id.value)
                put("version", topic.version)
                put("name", MissionJson.translatedStringToJSON(topic.name).toString())
                put("priority", topic.priority)
            },
            pk = "id"
        )
    }

    /**
     * Must be called with favoritesMutex held; every caller does so inside withLock.
     */
    private fun ensureFavoritesLoaded() {
        if (!favoritesLoaded) {
            favorites = loadFavorites()
            favoritesLoaded = true
        }
    }

    /**
     * Parses the comma-separated property. A missing property or an empty string gives an empty
     * set, and empty pieces are dropped. A non-numeric piece makes toInt throw
     * NumberFormatException. Example: '12,,7' gives {12, 7}.
     */
    private fun loadFavorites(): Set<MissionId> {
        return propertiesDataSource.readProperty(MISSION_FAVORITES_KEY)?.split(",")
            ?.filter { it.isNotEmpty() }
            ?.map { MissionId(it.toInt()) }
            ?.toSet() ?: emptySet()
    }

    /**
     * Writes the whole set as ids joined by commas, for example {12, 7} as '12,7'. An empty set is
     * written as an empty string, which loadFavorites reads back as an empty set.
     */
    private fun saveFavorites(favorites: Set<MissionId>) {
        propertiesDataSource.writeProperty(
            MISSION_FAVORITES_KEY,
            favorites.joinToString(separator = ",") { it.value.toString() }
        )
    }

    companion object {
        private const val MISSION_FAVORITES_KEY = "missionFavorites"
    }

    /**
     * Column positions for the missions() query, resolved by name once per cursor. getColumnIndex
     * returns -1 for a missing name rather than throwing.
     */
    private class MissionIndexes(cursor: Cursor) {
        val id = cursor.getColumnIndex("id")
        val version = cursor.getColumnIndex("version")
        val missionType = cursor.getColumnIndex("type")
        val isPublic = cursor.getColumnIndex("public")
        val name = cursor.getColumnIndex("name")
        val area = cursor.getColumnIndex("area")
        val species = cursor.getColumnIndex("species")
        val station = cursor.getColumnIndex("station")
        val project = cursor.getColumnIndex("project")
        val status = cursor.getColumnIndex("status")
        val progress = cursor.getColumnIndex("progress")
        val dangerousOrInaccessible = cursor.getColumnIndex("dangerousOrInaccessible")
        val typeNameId = cursor.getColumnIndex("typeNameId")
        val typeName = cursor.getColumnIndex("typeName")
        val extra = cursor.getColumnIndex("extra")
        val protocolId = cursor.getColumnIndex("protocolId")
        val protocol = cursor.getColumnIndex("protocol")
        val information = cursor.getColumnIndex("information")
        val speciesList = cursor.getColumnIndex("speciesList")
        val topics = cursor.getColumnIndex("topics")
        val history = cursor.getColumnIndex("history")
        val reportType = cursor.getColumnIndex("reportType")
        val countingUnit = cursor.getColumnIndex("countingUnit")
        val desiredGridResolution = cursor.getColumnIndex("desiredGridResolution")
        val fields = cursor.getColumnIndex("fields")
        val locationLatitude = cursor.getColumnIndex("locationLatitude")
        val locationLongitude = cursor.getColumnIndex("locationLongitude")
        val perimeter = cursor.getColumnIndex("perimeter")
        val samplingArea = cursor.getColumnIndex("samplingArea")
        val overlays = cursor.getColumnIndex("overlays")
        val observations = cursor.getColumnIndex("observations")
        val markerColorSource = cursor.getColumnIndex("markerColorSource")
    }

    /**
     * Column positions for the overview join. The id and report columns use the aliases from
     * missionOverviews, since names such as id or date are not in that result.
     */
    private class MissionOverviewIndexes(cursor: Cursor) {
        val id = cursor.getColumnIndex("missionId")
        val version = cursor.getColumnIndex("version")
        val missionType = cursor.getColumnIndex("type")
        val isPublic = cursor.getColumnIndex("public")
        val name = cursor.getColumnIndex("name")
        val area = cursor.getColumnIndex("area")
        val species = cursor.getColumnIndex("species")
        val station = cursor.getColumnIndex("station")
        val status = cursor.getColumnIndex("status")
        val progress = cursor.getColumnIndex("progress")
        val typeNameId = cursor.getColumnIndex("typeNameId")
        val typeName = cursor.getColumnIndex("typeName")
        val extra = cursor.getColumnIndex("extra")
        val markerColorSource = cursor.getColumnIndex("markerColorSource")
        val locationLatitude = cursor.getColumnIndex("locationLatitude")
        val locationLongitude = cursor.getColumnIndex("locationLongitude")
        val overlays = cursor.getColumnIndex("overlays")
        val protocolId = cursor.getColumnIndex("protocolId")
        val topics = cursor.getColumnIndex("topics")

        val date = cursor.getColumnIndex("reportDate")
        val degreeOfCompletion = cursor.getColumnIndex("reportDegreeOfCompletion")
        val completed = cursor.getColumnIndex("reportCompleted")
        val uploaded = cursor.getColumnIndex("reportUploaded")
    }

    /**
     * Column positions for the select * on missionReports in reports(), resolved once by column
     * name.
     */
    private class MissionReportIndexes(cursor: Cursor) {
        val id = cursor.getColumnIndex("id")
        val mission = cursor.getColumnIndex("mission")
        val observer = cursor.getColumnIndex("observer")
        val date = cursor.getColumnIndex("date")
        val degreeOfCompletion = cursor.getColumnIndex("degreeOfCompletion")
        val problemOccurred = cursor.getColumnIndex("problemOccurred")
        val comment = cursor.getColumnIndex("comment")
        val stationState = cursor.getColumnIndex("stationState")
        val evolution = cursor.getColumnIndex("evolution")
        val estimatedSize = cursor.getColumnIndex("estimatedSize")
        val preciseCount = cursor.getColumnIndex("preciseCount")
        val surface = cursor.getColumnIndex("surface")
        val populationSizeComment = cursor.getColumnIndex("populationSizeComment")
        val threat = cursor.getColumnIndex("threat")
        val threatDescription = cursor.getColumnIndex("threatDescription")
        val threatLevel = cursor.getColumnIndex("threatLevel")
        val photo = cursor.getColumnIndex("photo")
        val delimitation = cursor.getColumnIndex("delimitation")
        val grid = cursor.getColumnIndex("grid")
        val gridResolution = cursor.getColumnIndex("gridResolution")
        val tracklog = cursor.getColumnIndex("tracklog")
        val partialVisit = cursor.getColumnIndex("partialVisit")
        val abundanceEstimations = cursor.getColumnIndex("abundanceEstimations")
        val preciseCounts = cursor.getColumnIndex("preciseCounts")
        val showAllFields = cursor.getColumnIndex("showAllFields")
        val uploaded = cursor.getColumnIndex("uploaded")
    }
}
