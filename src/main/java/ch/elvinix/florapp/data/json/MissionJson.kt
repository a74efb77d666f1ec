/*
 * Converts mission data between org.json structures and the domain model, in both directions.
 * Parsing starts at mission. It reads the coordinate-schema flag once and passes it to the
 * geometry, overlay and observation parsers, so every coordinate pair in one mission is read in
 * the same axis order. Localised texts go through translatedString, and species ids are looked up
 * with the supplied SpeciesResolver. The ToJSON functions write report fields, texts, geometry,
 * overlays and observations back out, always as latitude then longitude, which is the order the
 * parsers assume when the flag is false. The object keeps no state between calls.
 */
package ch.elvinix.florapp.data.json

import ch.elvinix.florapp.domain.SpeciesResolver
import ch.elvinix.florapp.domain.model.Abundance
import ch.elvinix.florapp.domain.model.AbundanceUnit
import ch.elvinix.florapp.domain.model.Coordinate
import ch.elvinix.florapp.domain.model.CoordinateBounds
import ch.elvinix.florapp.domain.model.Grid
import ch.elvinix.florapp.domain.model.LanguageItem
import ch.elvinix.florapp.domain.model.ObservationRemoteId
import ch.elvinix.florapp.domain.model.Presence
import ch.elvinix.florapp.domain.model.ProjectId
import ch.elvinix.florapp.domain.model.Species
import ch.elvinix.florapp.domain.model.SpeciesId
import ch.elvinix.florapp.domain.model.TranslatedItem
import ch.elvinix.florapp.domain.model.missions.GeometryObject
import ch.elvinix.florapp.domain.model.missions.GeometryPoint
import ch.elvinix.florapp.domain.model.missions.GeometryPolygon
import ch.elvinix.florapp.domain.model.missions.GeometryPolyline
import ch.elvinix.florapp.domain.model.missions.Mission
import ch.elvinix.florapp.domain.model.missions.MissionId
import ch.elvinix.florapp.domain.model.missions.MissionMarkerColorSource
import ch.elvinix.florapp.domain.model.missions.MissionObservation
import ch.elvinix.florapp.domain.model.missions.MissionOverlay
import ch.elvinix.florapp.domain.model.missions.MissionProgress
import ch.elvinix.florapp.domain.model.missions.MissionReportFieldVisibility
import ch.elvinix.florapp.domain.model.missions.MissionReportFields
import ch.elvinix.florapp.domain.model.missions.MissionReportType
import ch.elvinix.florapp.domain.model.missions.MissionStatus
import ch.elvinix.florapp.domain.model.missions.MissionType
import ch.elvinix.florapp.domain.model.missions.MissionTypeName
import ch.elvinix.florapp.domain.model.missions.MissionTypeNameId
import ch.elvinix.florapp.domain.model.missions.StationId
import ch.elvinix.florapp.domain.model.missions.TopicId
import ch.elvinix.florapp.util.extension.formatISODate
import ch.elvinix.florapp.util.extension.getAnyOrNull
import ch.elvinix.florapp.util.extension.getBooleanOrNull
import ch.elvinix.florapp.util.extension.getIntOrNull
import ch.elvinix.florapp.util.extension.getJSONArrayOrNull
import ch.elvinix.florapp.util.extension.getJSONObjectOrNull
import ch.elvinix.florapp.util.extension.getStringOrNull
import ch.elvinix.florapp.util.extension.parseISODate
import ch.elvinix.florapp.util.extension.trimToNull

import java.net.URL

import org.json.JSONArray
import org.json.JSONObject

/**
 * Parsers throw on malformed required data rather than skipping an entry, so one bad geometry,
 * overlay or observation makes the whole mission fail.
 */
object MissionJson {

    /**
     * "id", "version" and "name" are required and throw when absent. Every other key falls back to
     * a default, null or an empty list, and topics are always empty here.
     */
    fun mission(json: JSONObject, speciesResolver: SpeciesResolver): Mission {
        // The type also has to be present. A missing key, a blank string, or a value that is
        // neither a string nor an object all make translatedString return null, and that throws
        // here.
        val missionTypeName = json.getAnyOrNull("type")?.let { translatedString(it) } ?: throw IllegalArgumentException("Type missing")
        val reportJson = json.getJSONObjectOrNull("report")
        // Only the exact string "lnglat" switches the axis order. An absent key or any other value
        // means pairs are read latitude first.
        val isLngLatSchema = json.getStringOrNull("coordinateSchema") == "lnglat"
        // If there is no report object, or it has no type, the report is treated as MINIMAL.
        val reportType =
            reportJson?.getStringOrNull("type")?.let { MissionReportType.fromCode(it) } ?: MissionReportType.MINIMAL
        // These defaults apply only when the report has no fields object. When a fields object is
        // present, any key missing from it becomes VISIBLE instead of the station or minimal
        // default.
        val defaultReportFields = if (reportType == MissionReportType.STATION) MissionReportFields.getDefaultStationFields() else MissionReportFields.getDefaultMinimalFields()
        // Perimeter shapes use the same schema flag as every other geometry in the mission.
        val perimeter = json.getJSONArrayOrNull("perimeter")?.let { geometry(it, isLngLatSchema) } ?: emptyList()
        // The bounds grow to enclose every perimeter shape, and their center becomes the mission's
        // location. What an empty perimeter yields is decided by CoordinateBounds.Builder.
        val area = CoordinateBounds.Builder().apply {
            perimeter.forEach { include(it.bounds) }
        }.build()
        // The key protocol feeds two fields. For example, 12 gives protocolId 12 and protocol
        // null, because translatedString returns null for an Int. The text "Count all" gives
        // protocolId null and that text in all four languages. A species id the resolver cannot
        // find leaves species null. Only topic ids are read here; topics is left empty for other
        // code to fill.
        return Mission(
            id = MissionId(json.getInt("id")),
            version = json.getString("version"),
            type = json.getStringOrNull("missionType")?.let { MissionType.fromId(it) } ?: MissionType.NORMAL,
            public = json.getBooleanOrNull("public") ?: false,
            name = json.getString("name"),
            area = json.getStringOrNull("area"),
            species = json.getIntOrNull("species")?.let { speciesResolver.resolve(SpeciesId(it)) },
            station = json.getIntOrNull("station")?.let { StationId(it) },
            project = json.getIntOrNull("project")?.let { ProjectId(it) },
            status = json.getStringOrNull("status")?.let { MissionStatus.fromId(it) } ?: MissionStatus.AVAILABLE,
            progress = json.getStringOrNull("progress")?.let { MissionProgress.fromId(it) } ?: MissionProgress.UNDEFINED,
            dangerousOrInaccessible = json.getBooleanOrNull("dangerousOrInaccessible") ?: false,
            typeName = MissionTypeName(id = MissionTypeNameId(missionTypeName), name = missionTypeName),
            extra = json.getAnyOrNull("extra")?.let { translatedString(it) },
            protocolId = if (json.getAnyOrNull("protocol") is Int) json.getIntOrNull("protocol") else null,
            protocol = json.getAnyOrNull("protocol")?.let { translatedString(it) },
            information = json.getAnyOrNull("information")?.let { translatedString(it) },
            speciesList = json.getJSONArrayOrNull("speciesList")?.let { speciesList(it, speciesResolver) } ?: emptyList(),
            topicIds = json.getJSONArrayOrNull("topics")?.let { topicIds(it) } ?: emptyList(),
            topics = emptyList(),
            history = json.getAnyOrNull("history")?.let { translatedString(it) },
            reportType = reportType,
            countingUnit = reportJson?.getIntOrNull("countingUnit")?.let { AbundanceUnit.fromId(it) } ?: AbundanceUnit.INDIVIDUALS,
            desiredGridResolution = reportJson?.getIntOrNull("desiredGridResolution")?.let { Grid.fromSize(it) },
            fields = reportJson?.getJSONObjectOrNull("fields")?.let { missionReportFields(it) } ?: defaultReportFields,
            location = area.center,
            perimeter = perimeter,
            samplingArea = json.getJSONArrayOrNull("samplingArea")?.let { geometry(it, isLngLatSchema) } ?: emptyList(),
            overlays = json.getJSONArrayOrNull("overlays")?.let { overlays(it, isLngLatSchema) } ?: emptyList(),
            observations = json.getJSONArrayOrNull("observations")?.let { observations(it, isLngLatSchema) } ?: emptyList(),
            markerColorSource = json.getStringOrNull("markerColorSource")?.let { MissionMarkerColorSource.fromId(it) } ?: MissionMarkerColorSource.DEFAULT,
        )
    }

    /**
     * Each of the 16 keys is read on its own, and a missing key becomes VISIBLE. The keys match
     * fieldsToJSON, so writing and then reading the fields keeps every value.
     */
    fun missionReportFields(json: JSONObject) = MissionReportFields(
        stationState = missionReportFieldVisibility(json, "stationState"),
        evolution = missionReportFieldVisibility(json, "evolution"),
        estimatedSize = missionReportFieldVisibility(json, "estimatedSize"),
        preciseCount = missionReportFieldVisibility(json, "preciseCount"),
        surface = missionReportFieldVisibility(json, "surface"),
        populationSizeComment = missionReportFieldVisibility(json, "populationSizeComment"),
        threat = missionReportFieldVisibility(json, "threat"),
        threatDescription = missionReportFieldVisibility(json, "threatDescription"),
        threatLevel = missionReportFieldVisibility(json, "threatLevel"),
        photo = missionReportFieldVisibility(json, "photo"),
        delimitation = missionReportFieldVisibility(json, "delimitation"),
        grid = missionReportFieldVisibility(json, "grid"),
        tracklog = missionReportFieldVisibility(json, "tracklog"),
        partialVisit = missionReportFieldVisibility(json, "partialVisit"),
        abundanceEstimations = missionReportFieldVisibility(json, "abundanceEstimations"),
        preciseCounts = missionReportFieldVisibility(json, "preciseCounts"),
    )

    /**
     * How an unrecognised code is handled is up to MissionReportFieldVisibility.fromCode. The
     * VISIBLE fallback covers only an absent key.
     */
    private fun missionReportFieldVisibility(json: JSONObject, key: String) =
        json.getStringOrNull(key)?.let { MissionReportFieldVisibility.fromCode(it) }
            ?: MissionReportFieldVisibility.VISIBLE

    /**
     * Ids the resolver cannot find are dropped, so the result can be shorter than the array.
     */
    fun speciesList(json: JSONArray, speciesResolver: SpeciesResolver): List<Species> =
        (0 until json.length()).mapNotNull {
            // An entry that cannot be read as an int throws and aborts the whole list.
            speciesResolver.resolve(SpeciesId(json.getInt(it)))
        }

    /**
     * Ids are wrapped without any lookup, so order and duplicates are kept.
     */
    fun topicIds(json: JSONArray): List<TopicId> =
        (0 until json.length()).map {
            TopicId(json.getInt(it))
        }

    /**
     * Type names are matched case-sensitively. Any other type, or an entry without one, throws and
     * aborts the whole list.
     */
    fun geometry(json: JSONArray, isLngLatSchema: Boolean = false): List<GeometryObject> =
        (0 until json.length()).map {
            val geo = json.getJSONObject(it)
            when (val type = geo.getString("type")) {
                "polygon" -> polygon(geo, isLngLatSchema)
                "point" -> point(geo, isLngLatSchema)
                "polyline" -> polyline(geo, isLngLatSchema)
                else -> throw IllegalStateException("Cannot handle geometry object of type \"$type\"")
            }
        }

    /**
     * A point's coordinates hold a single pair, not an array of pairs.
     */
    private fun point(json: JSONObject, isLngLatSchema: Boolean) =
        GeometryPoint(
            coordinate = coordinates(json.getJSONArray("coordinates"), isLngLatSchema),
            text = json.getAnyOrNull("text")?.let { translatedString(it) },
        )

    /**
     * Here coordinates is an array of pairs. No minimum count and no closed ring are checked.
     */
    private fun polygon(json: JSONObject, isLngLatSchema: Boolean): GeometryPolygon {
        val coordinates = json.getJSONArray("coordinates")
        return GeometryPolygon(
            coordinates = (0 until coordinates.length()).map {
                coordinates(coordinates.getJSONArray(it), isLngLatSchema)
            },
        )
    }

    /**
     * A polyline has the same JSON layout as a polygon, so it reuses polygon parsing and keeps
     * only the coordinate list.
     */
    private fun polyline(json: JSONObject, isLngLatSchema: Boolean): GeometryPolyline =
        GeometryPolyline(
            coordinates = polygon(json, isLngLatSchema).coordinates
        )

    /**
     * Only indexes 0 and 1 are read. A third value such as altitude is ignored, and a pair with
     * fewer than two numbers throws. For example, [7.45, 46.95] with the lnglat flag gives
     * longitude 7.45 and latitude 46.95. Without the flag it gives latitude 7.45.
     */
    private fun coordinates(json: JSONArray, isLngLatSchema: Boolean): Coordinate =
        if (isLngLatSchema) {
            Coordinate(
                longitude = json.getDouble(0),
                latitude = json.getDouble(1),
            )
        } else {
            Coordinate(
                latitude = json.getDouble(0),
                longitude = json.getDouble(1),
            )
        }

    /**
     * Overlays follow the mission's schema flag, like perimeter and observations.
     */
    fun overlays(json: JSONArray, isLngLatSchema: Boolean = false): List<MissionOverlay> =
        (0 until json.length()).map {
            overlay(json.getJSONObject(it), isLngLatSchema)
        }

    /**
     * Image, size, sw and ne are all required and throw when missing. The legend throws separately
     * when it is absent or blank.
     */
    private fun overlay(json: JSONObject, isLngLatSchema: Boolean) =
        MissionOverlay(
            imageName = json.getString("image"),
            imageSize = json.getInt("size"),
            area = CoordinateBounds(
                southWest = coordinates(json.getJSONArray("sw"), isLngLatSchema),
                northEast = coordinates(json.getJSONArray("ne"), isLngLatSchema),
            ),
            legend = json.getAnyOrNull("legend")?.let { translatedString(it) }
                ?: throw IllegalArgumentException("Legend missing"),
        )

    /**
     * One malformed observation aborts the whole list.
     */
    fun observations(json: JSONArray, isLngLatSchema: Boolean = false): List<MissionObservation> =
        (0 until json.length()).map {
            observation(json.getJSONObject(it), isLngLatSchema)
        }

    /**
     * The keys id, coordinates, coordinatePrecision, date, presence and certain are required.
     * Observer, abundance, text and pictures may be missing.
     */
    private fun observation(json: JSONObject, isLngLatSchema: Boolean) =
        MissionObservation(
            id = ObservationRemoteId(json.getInt("id")),
            coordinates = coordinates(json.getJSONArray("coordinates"), isLngLatSchema),
            coordinatePrecision = json.getDouble("coordinatePrecision").toFloat(),
            date = json.getString("date").parseISODate(),
            observer = json.getStringOrNull("observer"),
            abundance = json.getIntOrNull("abundance")?.let { Abundance.fromId(it) },
            presence = Presence.fromId(json.getInt("presence")),
            certain = json.getBoolean("certain"),
            text = json.getAnyOrNull("text")?.let { translatedString(it) },
            pictures = pictures(json, "pictures"),
        )

    /**
     * Each entry has to be an absolute URL string. A malformed one makes the URL constructor
     * throw, which aborts the observation. A missing key gives an empty list.
     */
    private fun pictures(json: JSONObject, key: String) = json.getJSONArrayOrNull(key)?.let { jsonArray ->
        (0 until jsonArray.length()).map {
            URL(jsonArray.getString(it))
        }
    } ?: emptyList()


    /**
     * A plain string is trimmed, and its text is copied to all four languages; a blank string
     * gives null. For an object, each missing language borrows from the others in a fixed order,
     * so the result always holds de, fr, it and en. Any other value, such as a number, gives null.
     */
    fun translatedString(json: Any): TranslatedItem<String>? {
        return when (json) {
            is String -> json.trimToNull()?.let { String ->
                TranslatedItem(
                    *arrayOf(
                        LanguageItem("de", String),
                        LanguageItem("fr", String),
                        LanguageItem("it", String),
                        LanguageItem("en", String),
                    )
                )
            }

            is JSONObject -> {
                // Worked example: {"de":"Hallo","fr":"Salut"} gives de Hallo, fr Salut, it Salut
                // (en is absent, so fr is next) and en Hallo. An empty object gives four empty
                // strings rather than null, and these values are not trimmed.
                val de = json.getStringOrNull("de")
                val fr = json.getStringOrNull("fr")
                val it = json.getStringOrNull("it")
                val en = json.getStringOrNull("en")
                TranslatedItem(
                    *arrayOf(
                        LanguageItem("de", de ?: en ?: fr ?: it ?: ""),
                        LanguageItem("fr", fr ?: en ?: it ?: de ?: ""),
                        LanguageItem("it", it ?: en ?: fr ?: de ?: ""),
                        LanguageItem("en", en ?: de ?: fr ?: it ?: ""),
                    )
                )
            }

            else -> null
        }
    }

    /**
     * These keys match missionReportFields exactly. Every field is always written, even when it
     * equals the default.
     */
    fun fieldsToJSON(domain: MissionReportFields) = JSONObject().apply {
        put("stationState", domain.stationState.code)
        put("evolution", domain.evolution.code)
        put("estimatedSize", domain.estimatedSize.code)
        put("preciseCount", domain.preciseCount.code)
        put("surface", domain.surface.code)
        put("populationSizeComment", domain.populationSizeComment.code)
        put("threat", domain.threat.code)
        put("threatDescription", domain.threatDescription.code)
        put("threatLevel", domain.threatLevel.code)
        put("photo", domain.photo.code)
        put("delimitation", domain.delimitation.code)
        put("grid", domain.grid.code)
        put("tracklog", domain.tracklog.code)
        put("partialVisit", domain.partialVisit.code)
        put("abundanceEstimations", domain.abundanceEstimations.code)
        put("preciseCounts", domain.preciseCounts.code)
    }

    /**
     * Each item becomes one key named after its language. If two items share a language, the later
     * one overwrites the earlier.
     */
    fun translatedStringToJSON(domain: TranslatedItem<String>): JSONObject = JSONObject().apply {
        domain.items.forEach {
            put(it.language, it.item)
        }
    }

    /**
     * Output uses the same type names and layout that geometry reads back.
     */
    fun geometryToJSON(domain: List<GeometryObject>): JSONArray =
        JSONArray().apply {
            for (feature in domain) {
                when (feature) {
                    is GeometryPoint -> put(pointToJSON(feature))
                    is GeometryPolygon -> put(polygonToJSON(feature))
                    is GeometryPolyline -> put(polylineToJSON(feature))
                }
            }
        }

    private fun pointToJSON(feature: GeometryPoint): JSONObject =
        JSONObject().apply {
            put("type", "point")
            put("coordinates", coordinateToJSON(feature.coordinate))
            // org.json drops the key when the value is null, so a point without text has no text
            // key, which the parser reads as null again.
            put("text", feature.text?.let { translatedStringToJSON(it) })
        }

    private fun polygonToJSON(feature: GeometryPolygon): JSONObject =
        JSONObject().apply {
            put("type", "polygon")
            put("coordinates", coordinatesToJSON(feature.coordinates))
        }

    private fun polylineToJSON(feature: GeometryPolyline): JSONObject =
        JSONObject().apply {
            put("type", "polyline")
            put("coordinates", coordinatesToJSON(feature.coordinates))
        }

    private fun coordinatesToJSON(coordinates: List<Coordinate>): JSONArray =
        JSONArray().apply {
            for (coordinate in coordinates) {
                put(coordinateToJSON(coordinate))
            }
        }

    /**
     * The order is always latitude then longitude, and no coordinateSchema is written. Anything
     * read back from this must use the parser's default flag, or the axes swap.
     */
    private fun coordinateToJSON(coordinate: Coordinate): JSONArray {
        return JSONArray().apply {
            put(coordinate.latitude)
            put(coordinate.longitude)
        }
    }

    /**
     * The legend is always written. The parser requires one, so leaving it out would make the
     * overlay unreadable.
     */
    fun overlaysToJSON(domain: List<MissionOverlay>): JSONArray {
        return JSONArray().apply {
            for (overlay in domain) {
                put(JSONObject().apply {
                    put("image", overlay.imageName)
                    put("size", overlay.imageSize)
                    put("sw", coordinateToJSON(overlay.area.southWest))
                    put("ne", coordinateToJSON(overlay.area.northEast))
                    put("legend", translatedStringToJSON(overlay.legend))
                })
            }
        }
    }

    fun observationsToJSON(domain: List<MissionObservation>): JSONArray {
        return JSONArray().apply {
            for (observation in domain) {
                put(JSONObject().apply {
                    put("id", observation.id.value)
                    put("coordinates", coordinateToJSON(observation.coordinates))
                    put("coordinatePrecision", observation.coordinatePrecision)
                    // formatISODate is the counterpart of the parseISODate used in observation.
                    put("date", observation.date.formatISODate())
                    // A null observer removes the key instead of writing an explicit null, unlike
                    // abundance and text below.
                    put("observer", observation.observer)
                    // JSONObject.NULL keeps the key with an explicit JSON null, rather than
                    // dropping it as a plain null would.
                    put("abundance", observation.abundance?.id ?: JSONObject.NULL)
                    put("presence", observation.presence.id)
                    put("certain", observation.certain)
                    put("pictures", picturesToJSON(observation.pictures))
                    put("text", observation.text?.let { translatedStringToJSON(it) } ?: JSONObject.NULL)
                })
            }
        }
    }

    /**
     * toString gives back the URL text, which the URL constructor in pictures parses again.
     */
    private fun picturesToJSON(domain: List<URL>): JSONArray {
        return JSONArray().apply {
            for (picture in domain) {
                put(picture.toString())
            }
        }
    }

}
