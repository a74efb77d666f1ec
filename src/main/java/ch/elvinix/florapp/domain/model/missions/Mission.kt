/*
 * Carries all of one mission's data: its identity and version, type and status, species and
 * topics, report settings, location and geometry, overlays and observations. All properties are
 * read-only vals. Equality and hashing use only the id, so two missions with the same id but a
 * different version or different contents compare equal. They also collapse into one entry when
 * used in sets or as map keys.
 */
package ch.elvinix.florapp.domain.model.missions

import ch.elvinix.florapp.domain.model.AbundanceUnit
import ch.elvinix.florapp.domain.model.Coordinate
import ch.elvinix.florapp.domain.model.Grid
import ch.elvinix.florapp.domain.model.ProjectId
import ch.elvinix.florapp.domain.model.Species
import ch.elvinix.florapp.domain.model.TranslatedItem
import java.io.Serializable

/**
 * Serializable, so every value it holds must also be serializable at runtime, including geometry,
 * overlays and observations.
 */
class Mission(
    val id: MissionId,
    val version: String,
    val type: MissionType,
    val public: Boolean,
    val name: String,
    val area: String?,
    val species: Species?,
    val station: StationId?,
    val project: ProjectId?,
    val status: MissionStatus,
    val progress: MissionProgress,
    val dangerousOrInaccessible: Boolean,
    val typeName: MissionTypeName,
    val extra: TranslatedItem<String>?,
    val protocolId: Int?,
    val protocol: TranslatedItem<String>?,
    val information: TranslatedItem<String>?,
    val speciesList: List<Species>,
    val topicIds: List<TopicId>,
    val topics: List<Topic>,
    val history: TranslatedItem<String>?,
    val reportType: MissionReportType,
    val countingUnit: AbundanceUnit,
    val desiredGridResolution: Grid?,
    val fields: MissionReportFields,
    val location: Coordinate,
    val perimeter: List<GeometryObject>,
    val samplingArea: List<GeometryObject>,
    val overlays: List<MissionOverlay>,
    val observations: List<MissionObservation>,
    val markerColorSource: MissionMarkerColorSource,
) : Serializable {

    /**
     * Compares by id only, so a reloaded mission with a newer version equals the old one. Code
     * that needs to detect changes must compare the version or the other fields itself.
     */
    override fun equals(other: Any?) = other is Mission && other.id == id

    /**
     * Hashes only the id, which matches equals; adding more fields here would let equal missions
     * hash differently.
     */
    override fun hashCode() = id.hashCode()

    /**
     * Written by hand because this is not a data class, and it lists every constructor property.
     * Nested values print through their own toString. Lists of geometry, overlays and observations
     * can therefore make the output very long.
     */
    override fun toString() =
        "Mission(" +
                "id=$id, " +
                "version=$version, " +
                "type=$type, " +
                "public=$public, " +
                "name=$name, " +
                "area=$area, " +
                "species=$species, " +
                "station=$station, " +
                "project=$project, " +
                "status=$status, " +
                "progress=$progress, " +
                "dangerousOrInaccessible=$dangerousOrInaccessible, " +
                "typeName=$typeName, " +
                "extra=$extra, " +
                "protocolId=$protocolId, " +
                "protocol=$protocol, " +
                "information=$information, " +
                "speciesList=$speciesList, " +
                "topicIds=$topicIds, " +
                "topics=$topics, " +
                "history=$history, " +
                "reportType=$reportType, " +
                "countingUnit=$countingUnit, " +
                "desiredGridResolution=$desiredGridResolution, " +
                "fields=$fields, " +
                "location=$location, " +
                "perimeter=$perimeter, " +
                "samplingArea=$samplingArea, " +
                "overlays=$overlays, " +
                "observations=$observations, " +
                "markerColorSource=$markerColorSource" +
                ")"
}
