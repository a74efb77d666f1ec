/*
 * Stores field observations and their pictures in a local SQL database and rebuilds them as domain
 * objects, turning stored ids back into master-data entries through MasterDataRepository.
 * saveObservation upserts the observation row and rewrites its picture rows inside one
 * transaction. All observation reads go through the private observations query, which joins
 * surveys, projects and pictures, so one observation can span several rows. A two-pass cursor walk
 * first collects pictures per observation, then emits one Observation per run of rows with the
 * same id. The remaining methods feed pickers and suggestions: recently used species, and recently
 * entered distinct values of several free-text columns, each ordered by its latest observation
 * time.
 */
package ch.elvinix.florapp.data.repository

import android.content.ContentValues
import android.database.Cursor
import ch.elvinix.florapp.data.database.DatabaseProvider
import ch.elvinix.florapp.data.database.Param
import ch.elvinix.florapp.data.database.getBoolean
import ch.elvinix.florapp.data.database.getDate
import ch.elvinix.florapp.domain.model.Abundance
import ch.elvinix.florapp.domain.model.AbundanceUnit
import ch.elvinix.florapp.domain.model.AccompanyingTree
import ch.elvinix.florapp.domain.model.AccompanyingTreeId
import ch.elvinix.florapp.domain.model.Aggregation
import ch.elvinix.florapp.domain.model.Certainty
import ch.elvinix.florapp.domain.model.Control
import ch.elvinix.florapp.domain.model.Dominance
import ch.elvinix.florapp.domain.model.Evolution
import ch.elvinix.florapp.domain.model.Fertility
import ch.elvinix.florapp.domain.model.FertilityId
import ch.elvinix.florapp.domain.model.FormType
import ch.elvinix.florapp.domain.model.Habitat
import ch.elvinix.florapp.domain.model.HabitatId
import ch.elvinix.florapp.domain.model.HabitatType
import ch.elvinix.florapp.domain.model.HabitatTypeId
import ch.elvinix.florapp.domain.model.Host
import ch.elvinix.florapp.domain.model.HostId
import ch.elvinix.florapp.domain.model.IdentificationBook
import ch.elvinix.florapp.domain.model.IdentificationBookId
import ch.elvinix.florapp.domain.model.LandscapeStructure
import ch.elvinix.florapp.domain.model.LandscapeStructureId
import ch.elvinix.florapp.domain.model.LocationInfo
import ch.elvinix.florapp.domain.model.LocationSource
import ch.elvinix.florapp.domain.model.MicroHabitat
import ch.elvinix.florapp.domain.model.MicroHabitatId
import ch.elvinix.florapp.domain.model.Observation
import ch.elvinix.florapp.domain.model.ObservationId
import ch.elvinix.florapp.domain.model.ObservationRemoteId
import ch.elvinix.florapp.domain.model.Origin
import ch.elvinix.florapp.domain.model.Phenology
import ch.elvinix.florapp.domain.model.Picture
import ch.elvinix.florapp.domain.model.PictureRemoteId
import ch.elvinix.florapp.domain.model.PopulationSize
import ch.elvinix.florapp.domain.model.Presence
import ch.elvinix.florapp.domain.model.Project
import ch.elvinix.florapp.domain.model.ProjectId
import ch.elvinix.florapp.domain.model.Rank
import ch.elvinix.florapp.domain.model.SpecialLocation
import ch.elvinix.florapp.domain.model.SpecialLocationId
import ch.elvinix.florapp.domain.model.Species
import ch.elvinix.florapp.domain.model.SpeciesGroup
import ch.elvinix.florapp.domain.model.SpeciesGroupId
import ch.elvinix.florapp.domain.model.SpeciesId
import ch.elvinix.florapp.domain.model.Specimen
import ch.elvinix.florapp.domain.model.Stratum
import ch.elvinix.florapp.domain.model.Substrate
import ch.elvinix.florapp.domain.model.SubstrateId
import ch.elvinix.florapp.domain.model.SurveyId
import ch.elvinix.florapp.domain.model.SurveyReference
import ch.elvinix.florapp.domain.model.SurveyType
import ch.elvinix.florapp.domain.model.Tree
import ch.elvinix.florapp.domain.model.TreeId
import ch.elvinix.florapp.domain.model.Vitality
import ch.elvinix.florapp.domain.model.WoodDegradation
import ch.elvinix.florapp.domain.model.WoodDegradationId
import ch.elvinix.florapp.domain.model.WoodType
import ch.elvinix.florapp.domain.model.WoodTypeId
import ch.elvinix.florapp.domain.repository.MasterDataRepository
import ch.elvinix.florapp.domain.repository.ObservationsRepository
import ch.elvinix.florapp.domain.repository.StringWithDate
import ch.elvinix.florapp.domain.repository.UnitOfWork
import ch.elvinix.florapp.util.extension.formatISOTimestamp
import ch.elvinix.florapp.util.extension.parseISOTimestamp
import java.util.Date
import kotlin.time.Duration

/**
 * Implements ObservationsRepository on top of DatabaseProvider. Each call reads provider.database
 * again, and masterData turns stored numeric ids back into species, habitats, trees and other
 * reference objects when rows are read.
 */
class DatabaseObservationsRepository(
    private val provider: DatabaseProvider,
    private val masterData: MasterDataRepository
) : ObservationsRepository
{
    // Column positions for the joined observation query, looked up by name once per cursor so each
    // row read skips the name search. The names must match the select list or its aliases;
    // Android's getColumnIndex returns -1 for a name that isn't there.
    private class Indexes(cursor: Cursor) {
        val id = cursor.getColumnIndex("id")
        val remoteId = cursor.getColumnIndex("remoteId")
        val species = cursor.getColumnIndex("species")
        val time = cursor.getColumnIndex("time")
        val origin = cursor.getColumnIndex("origin")
        val originalSpecies = cursor.getColumnIndex("originalSpecies")
        val certainty = cursor.getColumnIndex("certainty")
        val presence = cursor.getColumnIndex("presence")
        val abundance = cursor.getColumnIndex("abundance")
        /**
         * The abundance unit is stored in a column named "unit", not "abundanceUnit".
         */
        val abundanceUnit = cursor.getColumnIndex("unit")
        val abundanceComment = cursor.getColumnIndex("abundanceComment")
        val dominance = cursor.getColumnIndex("dominance")
        /**
         * The stored column is "dominanceAbsolute", while the property is named absoluteDominance.
         */
        val absoluteDominance = cursor.getColumnIndex("dominanceAbsolute")
        val vitality = cursor.getColumnIndex("vitality")
        val phenology = cursor.getColumnIndex("phenology")
        val fertility = cursor.getColumnIndex("fertility")
        val habitat = cursor.getColumnIndex("habitat")
        val habitatType = cursor.getColumnIndex("habitatType")
        val habitatDescription = cursor.getColumnIndex("habitatDescription")
        val substrate = cursor.getColumnIndex("substrate")
        val substrateDescription = cursor.getColumnIndex("substrateDescription")
        val stratum = cursor.getColumnIndex("stratum")
        val aggregation = cursor.getColumnIndex("aggregation")
        val landscapeStructure = cursor.getColumnIndex("landscapeStructure")
        val microHabitat = cursor.getColumnIndex("microHabitat")
        val specialLocation = cursor.getColumnIndex("specialLocation")
        val populationSize = cursor.getColumnIndex("populationSize")
        val treeDiameterAtBreastHeight = cursor.getColumnIndex("treeDiameterAtBreastHeight")
        val host = cursor.getColumnIndex("host")
        val tree = cursor.getColumnIndex("tree")
        val accompanyingTree1 = cursor.getColumnIndex("accompanyingTree1")
        val accompanyingTree2 = cursor.getColumnIndex("accompanyingTree2")
        val accompanyingTree3 = cursor.getColumnIndex("accompanyingTree3")
        val identificationBook = cursor.getColumnIndex("identificationBook")
        val identificationBookFreeText = cursor.getColumnIndex("identificationBookFreeText")
        val woodDegradation = cursor.getColumnIndex("woodDegradation")
        val woodType = cursor.getColumnIndex("woodType")
        val specimen = cursor.getColumnIndex("specimen")
        val specimenLabel = cursor.getColumnIndex("specimenLabel")
        val determiner = cursor.getColumnIndex("determiner")
        val evolution = cursor.getColumnIndex("evolution")
        val control = cursor.getColumnIndex("control")
        val onMoss = cursor.getColumnIndex("onMoss")
        val onWood = cursor.getColumnIndex("onWood")
        val localityDescription = cursor.getColumnIndex("localityDescription")
        val comment = cursor.getColumnIndex("comment")
        val postRecording = cursor.getColumnIndex("postRecording")
        val synchronized = cursor.getColumnIndex("synchronized")
        val locationLatitude = cursor.getColumnIndex("locationLatitude")
        val locationLongitude = cursor.getColumnIndex("locationLongitude")
        val locationAccuracy = cursor.getColumnIndex("locationAccuracy")
        val locationTime = cursor.getColumnIndex("locationTime")
        val locationSource = cursor.getColumnIndex("locationSource")
        /**
         * The observation's survey id is in the "survey" column; the survey's name and form type
         * come from the joined surveys table under aliases.
         */
        val surveyId = cursor.getColumnIndex("survey")
        val surveyName = cursor.getColumnIndex("surveyName")
        val surveyType = cursor.getColumnIndex("surveyType")
        val surveyFormType = cursor.getColumnIndex("surveyFormType")
        /**
         * Project fields come from the left-joined projects table under prefixed aliases, so
         * projectId is null when the observation has no project or no matching project row.
         */
        val projectId = cursor.getColumnIndex("projectId")
        val projectName = cursor.getColumnIndex("projectName")
        val projectSelectable = cursor.getColumnIndex("projectSelectable")
        val projectParentId = cursor.getColumnIndex("projectParent")
        /**
         * Picture columns are aliased because pictures also has remoteId and synchronized columns,
         * which would otherwise clash with the observation's own.
         */
        val pictureRemoteId = cursor.getColumnIndex("pictureRemoteId")
        val pictureCode = cursor.getColumnIndex("pictureCode")
        val pictureSynchronized = cursor.getColumnIndex("pictureSynchronized")
    }

    // Column positions for the plain pictures query in allPictures, which needs no aliases.
    private class PictureIndexes(cursor: Cursor) {
        val code = cursor.getColumnIndex("code")
        val remoteId = cursor.getColumnIndex("remoteId")
        val synchronized = cursor.getColumnIndex("synchronized")
    }

    // Writes the observation and its pictures as one unit. If any step throws, the transaction
    // ends without being marked successful, so nothing from this call is kept. Returns the stored
    // row's id, which for a new observation is known only after the upsert.
    override fun saveObservation(observation: Observation): ObservationId {
        val database: UnitOfWork = provider.database
        database.beginTransaction()
        try {
            // Upserts on the "id" column, and the returned value becomes the id that the new
            // picture rows point to. Nullable fields are put as null, so a cleared value
            // overwrites the old one. Only three accompanying-tree columns exist: a fourth or
            // later tree is not stored, and a one-tree list leaves columns 2 and 3 null.
            val observationId = ObservationId(provider.database.upsert("observations", ContentValues().apply {
                put("id", observation.id?.value)
                put("remoteId", observation.remoteId?.value)
                put("species", observation.species.id.value)
                put("originalSpecies", observation.originalSpecies)
                put("locationLatitude", observation.location?.latitude)
                put("locationLongitude", observation.location?.longitude)
                put("locationAccuracy", observation.location?.accuracy)
                put("locationTime", observation.location?.time?.formatISOTimestamp())
                put("locationSource", observation.location?.source?.id)
                put("time", observation.time.formatISOTimestamp())
                put("project", observation.project?.id?.value)
                put("survey", observation.survey?.id?.value)
                put("surveyType", observation.surveyType.id)
                put("origin", observation.origin.id)
                put("certainty", observation.certainty.id)
                put("presence", observation.presence.id)
                put("abundance", observation.abundance?.id)
                put("unit", observation.abundanceUnit?.id)
                put("abundanceComment", observation.abundanceComment)
                put("dominance", observation.dominance?.id)
                put("dominanceAbsolute", observation.absoluteDominance)
                put("vitality", observation.vitality?.id)
                put("phenology", observation.phenology?.id)
                put("fertility", observation.fertility?.id?.value)
                put("habitat", observation.habitat?.id?.value)
                put("habitatType", observation.habitatType?.id?.value)
                put("habitatDescription", observation.habitatDescription)
                put("substrate", observation.substrate?.id?.value)
                put("substrateDescription", observation.substrateDescription)
                put("stratum", observation.stratum?.id)
                put("aggregation", observation.aggregation?.id)
                put("landscapeStructure", observation.landscapeStructure?.id?.value)
                put("microHabitat", observation.microHabitat?.id?.value)
                put("specialLocation", observation.specialLocation?.id?.value)
                put("populationSize", observation.populationSize?.id)
                put("treeDiameterAtBreastHeight", observation.treeDiameterAtBreastHeight)
                put("host", observation.host?.id?.value)
                put("tree", observation.tree?.id?.value)
                put("accompanyingTree1", observation.accompanyingTrees.getOrNull(0)?.id?.value)
                put("accompanyingTree2", observation.accompanyingTrees.getOrNull(1)?.id?.value)
                put("accompanyingTree3", observation.accompanyingTrees.getOrNull(2)?.id?.value)
                put("identificationBook", observation.identificationBook?.id?.value)
                put("identificationBookFreeText", observation.identificationBookFreeText)
                put("woodDegradation", observation.woodDegradation?.id?.value)
                put("woodType", observation.woodType?.id?.value)
                put("specimen", observation.specimen.id)
                put("specimenLabel", observation.specimenLabel)
                put("determiner", observation.determiner)
                put("evolution", observation.evolution?.id)
                put("control", observation.control?.id)
                put("onMoss", observation.isOnMoss)
                put("onWood", observation.isOnWood)
                put("localityDescription", observation.localityDescription)
                put("comment", observation.comment)
                put("postRecording", observation.isPostRecording)
                put("synchronized", observation.isSynchronized)
            }, "id"))

            // Existing pictures are replaced by the current list
            observation.id?.let { provider.database.execute("delete from pictures where observation = :id", Param("id", it.value)) }

            // Positions start at 1 and follow the order of observation.pictures, so reading back
            // with p.position in the order clause restores the same list order. Example: pictures
            // [a, b, c] are stored with positions 1, 2 and 3.
            var position = 1
            // One ContentValues object is reused for every picture; clear() removes the previous
            // picture's entries before the next ones are put.
            val reusableValues = ContentValues()
            observation.pictures.forEach { picture ->
                reusableValues.apply {
                    clear()
                    put("code", picture.code)
                    put("remoteId", picture.remoteId?.value)
                    put("observation", observationId.value)
                    put("synchronized", picture.isSynchronized)
                    put("position", position)
                }
                // These are plain inserts, not upserts: the delete above has already removed this
                // observation's old picture rows, and a new observation has none.
                provider.database.insert("pictures", reusableValues)
                position += 1
            }

            // Must be the last step before returning: endTransaction in finally then commits. If
            // an exception skips this call, the work is rolled back.
            database.setTransactionSuccessful()
            return observationId
        } finally {
            database.endTransaction()
        }
    }

    // Shared reader for every observation query. condition is SQL text placed after "where" as is,
    // and a blank condition means no filter; order is the "order by" text. Callers build both
    // strings, so any values must already be expanded into them. Because pictures are left-joined,
    // an observation yields one row per picture, or one row with null picture columns. order must
    // keep each observation's rows together and sort them by p.position. limit counts
    // observations, not rows.
    private fun observations(condition: String, order: String, limit: Int = Int.MAX_VALUE): List<Observation> =
        provider.database.query(
            """
            select o.id, o.remoteId, o.surveyType, o.survey, o.species, o.originalSpecies,
                o.locationLatitude, o.locationLongitude, o.locationAccuracy, o.locationTime, o.locationSource,
                o.time, o.origin, o.certainty, o.localityDescription, o.comment,
                o.presence, o.abundance, o.abundanceComment, o.unit, o.dominance, o.dominanceAbsolute,
                o.vitality, o.phenology, o.fertility, o.habitat, o.habitatType, o.habitatDescription,
                o.substrate, o.substrateDescription, o.stratum, o.aggregation,
                o.landscapeStructure, o.microHabitat, o.specialLocation, o.populationSize,
                o.treeDiameterAtBreastHeight, o.host, o.tree,
                o.accompanyingTree1, o.accompanyingTree2, o.accompanyingTree3,
                o.identificationBook, o.identificationBookFreeText, o.woodDegradation, o.woodType,
                o.specimen, o.specimenLabel, o.determiner, o.evolution, o.control, o.onMoss, o.onWood,
                o.postRecording, o.synchronized,
                s.name as surveyName, s.formType as surveyFormType,
                pr.id as projectId, pr.name as projectName, pr.selectable as projectSelectable,
                pr.parent as projectParent,
                p.code as pictureCode, p.remoteId as pictureRemoteId, p.synchronized as pictureSynchronized
            from observations o
                left join surveys s on o.survey = s.id
                left join projects pr on o.project = pr.id
                left join pictures p on o.id = p.observation
            ${(if (condition.isNotBlank()) "where $condition" else "")} 
            order by $order
        """
        ).use { cursor ->
            mutableListOf<Observation>().apply {
                // An empty result leaves moveToFirst false, so an empty list is returned without
                // building Indexes.
                if (cursor.moveToFirst()) {
                    val i = Indexes(cursor)
                    // First pass: collect the pictures of each observation from the joined rows
                    val picturesByObservationId = mutableMapOf<Int, MutableList<Picture>>()
                    do {
                        // Read as a plain Int to key the map; the second pass looks it up again
                        // through observationId.value.
                        val observationId = cursor.getInt(i.id)
                        // A null picture code marks the single joined row of an observation
                        // without pictures, which adds nothing to the map. This pass visits every
                        // row, including rows past limit.
                        if (!cursor.isNull(i.pictureCode)) {
                            val picture = Picture(
                                cursor.getString(i.pictureCode),
                                if (cursor.isNull(i.pictureRemoteId)) null else PictureRemoteId(
                                    cursor.getInt(
                                        i.pictureRemoteId
                                    )
                                ),
                                cursor.getBoolean(i.pictureSynchronized)
                            )
                            // Builds each observation's picture list in row order, which is
                            // position order when the caller sorts by p.position. Example: rows
                            // for observation 4 with code x at position 1 and code y at position 2
                            // give the entry 4 -> [x, y].
                            val pictures = picturesByObservationId[observationId]
                            if (pictures == null) {
                                picturesByObservationId[observationId] = mutableListOf(picture)
                            } else {
                                pictures.add(picture)
                            }
                        }
                    } while (cursor.moveToNext())

                    // Second pass: one observation per group of consecutive rows with the same id
                    cursor.moveToFirst()
                    // Holds the previous row's id so that rows repeating an observation for its
                    // second and later pictures are skipped. This works only because rows with
                    // equal ids arrive one after another.
                    var lastObservationId: ObservationId? = null
                    do {
                        val observationId = ObservationId(cursor.getInt(i.id))
                        if (observationId != lastObservationId) {
                            // Builds the Observation from the first row of its group; every
                            // observation column repeats on the group's other rows, so one read is
                            // enough. A species id unknown to master data becomes the
                            // missingSpecies placeholder instead of failing. Location counts as
                            // absent only when latitude is null. A null or unknown surveyType
                            // becomes SurveyType.OBSERVATION, and a null survey name becomes an
                            // empty string. listOfNotNull compacts the tree columns, so null, 12,
                            // 15 gives a two-element list. Pictures come from the first pass's
                            // map.
                            add(
                                Observation(
                                    observationId,
                                    if (cursor.isNull(i.remoteId)) null else ObservationRemoteId(cursor.getInt(i.remoteId)),
                                    masterData.species(SpeciesId(cursor.getInt(i.species))) ?: missingSpecies(
                                        SpeciesId(
                                            cursor.getInt(
                                                i.species
                                            )
                                        )
                                    ),
                                    if (cursor.isNull(i.originalSpecies)) null else cursor.getString(i.originalSpecies),
                                    if (cursor.isNull(i.locationLatitude)) null else LocationInfo(
                                        cursor.getDouble(i.locationLatitude),
                                        cursor.getDouble(i.locationLongitude),
                                        cursor.getFloat(i.locationAccuracy),
                                        cursor.getString(i.locationTime).parseISOTimestamp(),
                                        LocationSource.fromId(cursor.getInt(i.locationSource))
                                    ),
                                    cursor.getDate(i.time),
                                    if (cursor.isNull(i.projectId)) null else Project(
                                        ProjectId(cursor.getInt(i.projectId)),
                                        cursor.getString(i.projectName),
                                        cursor.getBoolean(i.projectSelectable),
                                        if (cursor.isNull(i.projectParentId)) null else ProjectId(cursor.getInt(i.projectParentId))
                                    ),
                                    if (cursor.isNull(i.surveyId)) null else SurveyReference(
                                        SurveyId(cursor.getInt(i.surveyId)),
                                        (if (cursor.isNull(i.surveyName)) null else cursor.getString(i.surveyName)) ?: "",
                                        if (cursor.isNull(i.surveyType)) SurveyType.OBSERVATION else SurveyType.fromId(cursor.getInt(i.surveyType)) ?: SurveyType.OBSERVATION,
                                        FormType.fromCode(cursor.getString(i.surveyFormType))
                                    ),
                                    if (cursor.isNull(i.surveyType)) SurveyType.OBSERVATION else SurveyType.fromId(cursor.getInt(i.surveyType)) ?: SurveyType.OBSERVATION,
                                    Origin.fromId(cursor.getInt(i.origin)),
                                    Certainty.fromId(cursor.getInt(i.certainty)),
                                    Presence.fromId(cursor.getInt(i.presence)),
                                    if (cursor.isNull(i.abundance)) null else Abundance.fromId(cursor.getInt(i.abundance)),
                                    if (cursor.isNull(i.abundanceUnit)) null else AbundanceUnit.fromId(cursor.getInt(i.abundanceUnit)),
                                    if (cursor.isNull(i.abundanceComment)) null else cursor.getString(i.abundanceComment),
                                    if (cursor.isNull(i.dominance)) null else Dominance.fromId(cursor.getInt(i.dominance)),
                                    if (cursor.isNull(i.absoluteDominance)) null else cursor.getDouble(i.absoluteDominance),
                                    if (cursor.isNull(i.vitality)) null else Vitality.fromId(cursor.getInt(i.vitality)),
                                    if (cursor.isNull(i.phenology)) null else Phenology.fromId(cursor.getInt(i.phenology)),
                                    if (cursor.isNull(i.fertility)) null else masterData.fertility(
                                        FertilityId(
                                            cursor.getInt(
                                                i.fertility
                                            )
                                        )
                                    ),
                                    if (cursor.isNull(i.habitat)) null else masterData.habitat(HabitatId(cursor.getInt(i.habitat))),
                                    if (cursor.isNull(i.habitatType)) null else masterData.habitatType(
                                        HabitatTypeId(
                                            cursor.getInt(
                                                i.habitatType
                                            )
                                        )
                                    ),
                                    if (cursor.isNull(i.habitatDescription)) null else cursor.getString(
                                        i.habitatDescription
                                    ),
                                    if (cursor.isNull(i.substrate)) null else masterData.substrate(SubstrateId(cursor.getInt(i.substrate))),
                                    if (cursor.isNull(i.substrateDescription)) null else cursor.getString(
                                        i.substrateDescription
                                    ),
                                    if (cursor.isNull(i.stratum)) null else Stratum.fromId(cursor.getInt(i.stratum)),
                                    if (cursor.isNull(i.aggregation)) null else Aggregation.fromId(cursor.getInt(i.aggregation)),
                                    if (cursor.isNull(i.landscapeStructure)) null else masterData.landscapeStructure(
                                        LandscapeStructureId(cursor.getInt(i.landscapeStructure))
                                    ),
                                    if (cursor.isNull(i.microHabitat)) null else masterData.microHabitat(
                                        MicroHabitatId(cursor.getInt(i.microHabitat))
                                    ),
                                    if (cursor.isNull(i.specialLocation)) null else masterData.specialLocation(
                                        SpecialLocationId(cursor.getInt(i.specialLocation))
                                    ),
                                    if (cursor.isNull(i.populationSize)) null else PopulationSize.fromCode(cursor.getString(i.populationSize)),
                                    if (cursor.isNull(i.treeDiameterAtBreastHeight)) null else cursor.getInt(i.treeDiameterAtBreastHeight),
                                    if (cursor.isNull(i.host)) null else masterData.host(HostId(cursor.getInt(i.host))),
                                    if (cursor.isNull(i.tree)) null else masterData.tree(TreeId(cursor.getInt(i.tree))),
                                    listOfNotNull(
                                        if (cursor.isNull(i.accompanyingTree1)) null else masterData.accompanyingTree(
                                            AccompanyingTreeId(cursor.getInt(i.accompanyingTree1))
                                        ),
                                        if (cursor.isNull(i.accompanyingTree2)) null else masterData.accompanyingTree(
                                            AccompanyingTreeId(cursor.getInt(i.accompanyingTree2))
                                        ),
                                        if (cursor.isNull(i.accompanyingTree3)) null else masterData.accompanyingTree(
                                            AccompanyingTreeId(cursor.getInt(i.accompanyingTree3))
                                        )
                                    ),
                                    if (cursor.isNull(i.identificationBook)) null else masterData.identificationBook(
                                        IdentificationBookId(cursor.getInt(i.identificationBook))
                                    ),
                                    if (cursor.isNull(i.identificationBookFreeText)) null else cursor.getString(
                                        i.identificationBookFreeText
                                    ),
                                    if (cursor.isNull(i.woodDegradation)) null else masterData.woodDegradation(
                                        WoodDegradationId(cursor.getInt(i.woodDegradation))
                                    ),
                                    if (cursor.isNull(i.woodType)) null else masterData.woodType(
                                        WoodTypeId(cursor.getInt(i.woodType))
                                    ),
                                    Specimen.fromId(cursor.getInt(i.specimen)),
                                    if (cursor.isNull(i.specimenLabel)) null else cursor.getString(i.specimenLabel),
                                    if (cursor.isNull(i.determiner)) null else cursor.getString(i.determiner),
                                    if (cursor.isNull(i.evolution)) null else Evolution.fromId(cursor.getInt(i.evolution)),
                                    if (cursor.isNull(i.control)) null else Control.fromId(cursor.getInt(i.control)),
                                    cursor.getBoolean(i.onMoss),
                                    cursor.getBoolean(i.onWood),
                                    if (cursor.isNull(i.localityDescription)) null else cursor.getString(i.localityDescription),
                                    if (cursor.isNull(i.comment)) null else cursor.getString(i.comment),
                                    cursor.getBoolean(i.postRecording),
                                    cursor.getBoolean(i.synchronized),
                                    picturesByObservationId[observationId.value] ?: emptyList()
                                )
                            )
                            // Updated only when an observation is added; the loop condition then
                            // stops once size reaches limit. Example: with limit 2 and rows for
                            // ids 5, 5, 7, 9, it adds 5, skips the second 5, adds 7 and stops
                            // before 9.
                            lastObservationId = observationId
                        }
                    } while (cursor.moveToNext() && size < limit)
                }
            }
        }

    // Returns every stored picture from all observations, grouped by observation and sorted by
    // position within each group, the same order observations uses for its picture lists.
    override fun allPictures(): List<Picture> = provider.database.query(
        """
            select code, remoteId, synchronized
            from pictures
            order by observation, position
        """.trimIndent()
    ).use { cursor ->
        mutableListOf<Picture>().apply {
            if (cursor.moveToFirst()) {
                // Built only after moveToFirst has confirmed at least one row.
                val i = PictureIndexes(cursor)
                do {
                    add(
                        Picture(
                            cursor.getString(i.code),
                            if (cursor.isNull(i.remoteId)) null else PictureRemoteId(cursor.getInt(i.remoteId)),
                            cursor.getBoolean(i.synchronized)
                        )
                    )
                } while (cursor.moveToNext())
            }
        }
    }

    // Loads one observation by id through the shared reader, with the id bound into the condition
    // text by expandParams. Returns null when no row matches. Sorting by p.position keeps its
    // pictures in saved order.
    override fun observation(id: ObservationId): Observation? =
        observations(provider.database.expandParams("o.id = :id", Param("id", id.value)), "o.id, p.position").firstOrNull()

    // Each filter property that is set adds one condition. Each condition is wrapped in
    // parentheses, and they are joined with "and". With no property set, the joined string is
    // blank and the shared reader omits the where clause. Example: survey set and synchronized
    // false gives "(survey condition) and (o.synchronized = 0 or o.id in (...))".
    override fun observations(
        filter: ObservationsRepository.Filter,
        order: ObservationsRepository.Order,
        limit: Int
    ): List<Observation> =
        observations(listOfNotNull(
            filter.survey?.let { provider.database.expandParams("o.survey = :id", Param("id", it.value)) },
            filter.ids?.let { provider.database.expandParams("o.id in :ids", Param("ids", it)) },
            filter.synchronized?.let {
                // The two branches are complements. true keeps an observation only if it and all
                // its pictures are synchronized; false keeps it if it or any of its pictures is
                // not. The parentheses added when joining matter here, because the false branch
                // contains "or".
                if (it)
                    "o.synchronized = 1 and o.id not in (\n" +
                            "    select observation\n" +
                            "    from pictures\n" +
                            "    where synchronized = 0\n" +
                            ")"
                else
                    "o.synchronized = 0 or o.id in (\n" +
                            "    select observation\n" +
                            "    from pictures\n" +
                            "    where synchronized = 0\n" +
                            ")"
            }
        ).joinToString(" and ") {"($it)" }, when (order) {
            // Both orders end in o.id and p.position, which keeps each observation's rows
            // together, as the grouping pass requires, and its pictures in saved order. TIME_DESC
            // can sort by o.time first because all rows of one observation share the same time.
            ObservationsRepository.Order.ID_ASC -> "o.id, p.position"
            ObservationsRepository.Order.TIME_DESC -> "o.time desc, o.id, p.position"
        }, limit)

    override fun deleteObservation(id: ObservationId) {
        // This statement deletes only the observations row and does not itself touch the pictures
        // table.
        provider.database.execute("delete from observations where id = :id", Param("id", id.value))
    }

    override fun deleteAllObservations() {
        // Deletes every observation row with no condition; this statement does not touch the
        // pictures table.
        provider.database.execute("delete from observations")
    }

    // Finds species observed within maxAge of now, most recently observed first. The cut-off is
    // now minus maxAge, formatted with formatISOTimestamp and compared as text with the stored
    // time, so both must use that same format. The SQL limit applies before the species-group
    // filter, so fewer than limit species can come back. Example: limit 10, with 4 of the 10
    // latest species outside speciesGroups, returns 6.
    override fun recentlyUsedSpecies(speciesGroups: Set<SpeciesGroupId>, maxAge: Duration, limit: Int): List<Species> =
        mutableListOf<Species>().apply {
            provider.database.query(
                """
                    select species
                    from observations
                    where time >= :minDate
                    group by species
                    order by max(time) desc
                    limit :limit
                """.trimIndent(),
                Param("minDate", Date(Date().time - maxAge.inWholeMilliseconds).formatISOTimestamp()), Param("limit", limit)
            ).use { cursor ->
                while (cursor.moveToNext()) {
                    // Species ids unknown to master data are skipped here, not replaced by the
                    // placeholder used when reading observations.
                    val species = masterData.species(SpeciesId(cursor.getInt(0)))
                    if (null != species && speciesGroups.contains(species.speciesGroup.id))
                        add(species)
                }
            }
        }

    // Each recent* method passes a fixed column name of the observations table to recentValues.
    override fun recentAbundanceComments(limit: Int): List<String> = recentValues("abundanceComment", limit)

    override fun recentComments(limit: Int): List<String> = recentValues("comment", limit)

    override fun recentDeterminers(limit: Int): List<String> = recentValues("determiner", limit)

    override fun recentHabitatDescriptions(limit: Int): List<String> =
        recentValues("habitatDescription", limit)

    override fun recentLocalityDescriptions(limit: Int): List<String> =
        recentValues("localityDescription", limit)

    override fun recentOriginalSpecies(limit: Int): List<String> = recentValues("originalSpecies", limit)

    override fun recentSubstrateDescriptions(limit: Int): List<String> =
        recentValues("substrateDescription", limit)

    // Works like recentValues for the free-text identification book column, but has no limit and
    // keeps each value's latest observation time alongside it.
    override fun identificationBooks(): List<StringWithDate> =
        stringWithDateList("""
            select identificationBookFreeText, max(time) as time
            from observations
            where trim(ifnull(identificationBookFreeText, '')) <> ''
            group by identificationBookFreeText
            order by time desc
        """.trimIndent())

    // Returns the distinct non-blank values of column, most recently used first, at most limit of
    // them. column and limit are pasted into the SQL text, so only fixed column names from this
    // class should be passed. The trim check drops empty or space-only values, but values
    // differing only in surrounding spaces stay separate entries. Example: "wet" at 10:00, "dry"
    // at 11:00 and "wet" at 12:00 give ["wet", "dry"].
    private fun recentValues(column: String, limit: Int): List<String> =
        RepositoryHelpers.readValues(
            provider.database,
            """
                select $column, max(time) as time
                from observations
                where trim(ifnull($column, '')) <> ''
                group by $column
                order by time desc
                limit $limit
            """.trimIndent()
        ) { cursor -> cursor.getString(0) }

    // Runs statement and turns each row into a StringWithDate, reading the first column as text
    // and the second as a date, so the statement must select them in that order. The cursor starts
    // before the first row, so the while loop visits every row, and an empty result gives an empty
    // list.
    private fun stringWithDateList(statement: String): List<StringWithDate> =
        mutableListOf<StringWithDate>().apply {
            provider.database.query(statement).use { cursor ->
                while (cursor.moveToNext()) {
                    // getDate here is the extension imported from the database package, the same
                    // one used for the observation time column.
                    add(StringWithDate(cursor.getString(0), cursor.getDate(1)))
                }
            }
        }

    // Placeholder for an observation whose species id is no longer in master data, so the
    // observation can still be loaded. Both of its name strings include the id, and its group is
    // the shared missing-species group.
    private fun missingSpecies(id: SpeciesId) = Species(
        id,
        "Missing species #$id",
        null,
        "missing species #$id",
        null,
        null,
        missingSpeciesGroup(),
        Rank.SPECIES,
        null,
        null,
        null,
        null,
        null,
        false,
        true,
        emptyList()
    )

    // The group assigned to every placeholder species built by missingSpecies.
    private fun missingSpeciesGroup() = SpeciesGroup(SpeciesGroupId(""), "Missing Species Group")
}
