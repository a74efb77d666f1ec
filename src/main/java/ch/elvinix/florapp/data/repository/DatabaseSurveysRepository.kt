/*
 * Reads and writes field surveys in the app's SQL database through `DatabaseProvider`, turning
 * rows of the `surveys` table into `Survey` objects and back. Every full read goes through one
 * private query builder. It left-joins `projects`, finds column positions once per result set and
 * converts each column, looking up habitat, substrate, landscape and soil ids through
 * `MasterDataRepository`. Writes flatten a `Survey` into `ContentValues` and upsert it on `id`.
 * The summary query and the "recent values" queries do their grouping in SQL and return small
 * lists for overviews and input suggestions.
 */
package ch.elvinix.florapp.data.repository

import android.content.ContentValues
import android.database.Cursor
import ch.elvinix.florapp.data.database.DatabaseProvider
import ch.elvinix.florapp.data.database.Param
import ch.elvinix.florapp.data.database.getBoolean
import ch.elvinix.florapp.domain.model.CoverQuality
import ch.elvinix.florapp.domain.model.FormType
import ch.elvinix.florapp.domain.model.HabitatTypeId
import ch.elvinix.florapp.domain.model.LandscapeStructureId
import ch.elvinix.florapp.domain.model.LocationInfo
import ch.elvinix.florapp.domain.model.LocationSource
import ch.elvinix.florapp.domain.model.Project
import ch.elvinix.florapp.domain.model.ProjectId
import ch.elvinix.florapp.domain.model.SoilTypeId
import ch.elvinix.florapp.domain.model.SpeciesCompleteness
import ch.elvinix.florapp.domain.model.SubstrateId
import ch.elvinix.florapp.domain.model.Survey
import ch.elvinix.florapp.domain.model.SurveyId
import ch.elvinix.florapp.domain.model.SurveyRemoteId
import ch.elvinix.florapp.domain.model.SurveySummary
import ch.elvinix.florapp.domain.model.SurveyType
import ch.elvinix.florapp.domain.repository.MasterDataRepository
import ch.elvinix.florapp.domain.repository.SurveysRepository
import ch.elvinix.florapp.util.extension.formatISOTimestamp
import ch.elvinix.florapp.util.extension.parseISOTimestamp

/**
 * Keeps no state of its own apart from the provider and the master data lookup, and each public
 * method runs its own query and closes its cursor before returning.
 */
class DatabaseSurveysRepository(
    private val provider: DatabaseProvider,
    private val masterData: MasterDataRepository
) : SurveysRepository {

    /**
     * Finds each column position by name once per cursor, so the row loop never calls
     * `getColumnIndex` again. The names must match the aliases in the select list of
     * `surveys(condition)`, such as `projectId` for `pr.id`, or the lookup gives -1.
     */
    private class Indexes(cursor: Cursor) {
        val id = cursor.getColumnIndex("id")
        val remoteId = cursor.getColumnIndex("remoteId")
        val name = cursor.getColumnIndex("name")
        val projectId = cursor.getColumnIndex("projectId")
        val projectName = cursor.getColumnIndex("projectName")
        val projectSelectable = cursor.getColumnIndex("projectSelectable")
        val projectParentId = cursor.getColumnIndex("projectParentId")
        val locationLatitude = cursor.getColumnIndex("locationLatitude")
        val locationLongitude = cursor.getColumnIndex("locationLongitude")
        val locationAccuracy = cursor.getColumnIndex("locationAccuracy")
        val locationTime = cursor.getColumnIndex("locationTime")
        val locationSource = cursor.getColumnIndex("locationSource")
        val start = cursor.getColumnIndex("start")
        val type = cursor.getColumnIndex("type")
        val surface = cursor.getColumnIndex("surface")
        val cover = cursor.getColumnIndex("cover")
        val description = cursor.getColumnIndex("description")
        val comment = cursor.getColumnIndex("comment")
        val aspect = cursor.getColumnIndex("aspect")
        val slope = cursor.getColumnIndex("slope")
        val habitatType = cursor.getColumnIndex("habitatType")
        val substrate = cursor.getColumnIndex("substrate")
        val landscapeStructure = cursor.getColumnIndex("landscapeStructure")
        val treeDiameterAtBreastHeight = cursor.getColumnIndex("treeDiameterAtBreastHeight")
        val soilType = cursor.getColumnIndex("soilType")
        val ph = cursor.getColumnIndex("ph")
        val treeLayerHeight = cursor.getColumnIndex("treeLayerHeight")
        val treeLayerCover = cursor.getColumnIndex("treeLayerCover")
        val shrubLayerHeight = cursor.getColumnIndex("shrubLayerHeight")
        val shrubLayerCover = cursor.getColumnIndex("shrubLayerCover")
        val herbaceousLayerHeight = cursor.getColumnIndex("herbaceousLayerHeight")
        val herbaceousLayerCover = cursor.getColumnIndex("herbaceousLayerCover")
        val mossLayerCover = cursor.getColumnIndex("mossLayerCover")
        val lichenLayerCover = cursor.getColumnIndex("lichenLayerCover")
        val cryptogamLayerCover = cursor.getColumnIndex("cryptogamLayerCover")
        val algaeLayerCover = cursor.getColumnIndex("algaeLayerCover")
        val litterCover = cursor.getColumnIndex("litterCover")
        val openSoilCover = cursor.getColumnIndex("openSoilCover")
        val rockCover = cursor.getColumnIndex("rockCover")
        val waterCover = cursor.getColumnIndex("waterCover")
        val speciesCompleteness = cursor.getColumnIndex("speciesCompleteness")
        val coverQuality = cursor.getColumnIndex("coverQuality")
        val formType = cursor.getColumnIndex("formType")
        val synchronized = cursor.getColumnIndex("synchronized")
    }

    /**
     * The condition is pasted as raw SQL after `where`, so callers pass text that is already
     * expanded, as `survey(id)` does with `expandParams`. A blank condition drops the `where`
     * clause and returns every survey. An empty result gives an empty list.
     */
    private fun surveys(condition: String): List<Survey> {
        val query = """
            select
                s.id, s.remoteId, s.name,
                pr.id as projectId, pr.name as projectName, pr.selectable as projectSelectable,
                pr.parent as projectParentId, pr.level as projectLevel,
                s.locationLatitude, s.locationLongitude, s.locationAccuracy, s.locationTime, s.locationSource,
                s.start, s.type, s.surface, s.cover, s.description, s.comment,
                s.aspect, s.slope, s.habitatType, s.substrate, s.landscapeStructure, s.treeDiameterAtBreastHeight,
                s.soilType, s.ph, s.treeLayerHeight, s.treeLayerCover, s.shrubLayerHeight, s.shrubLayerCover,
                s.herbaceousLayerHeight, s.herbaceousLayerCover, s.mossLayerCover, s.lichenLayerCover,
                s.cryptogamLayerCover, s.algaeLayerCover, s.litterCover,
                s.openSoilCover, s.rockCover, s.waterCover,
                s.speciesCompleteness, s.coverQuality, s.formType, s.synchronized
            from surveys s
                left join projects pr on s.project = pr.id
            ${if (condition.isNotBlank()) "where $condition" else ""}
        """

        val surveys = mutableListOf<Survey>()
        // `use` closes the cursor even when a row fails to convert, for example when a timestamp
        // does not parse.
        provider.database.query(query).use { cursor ->
            if (cursor.moveToFirst()) {
                // This is only reached when `moveToFirst` found a row, so an empty result never
                // builds the index table.
                val i = Indexes(cursor)

                do {
                    // The left join leaves the project columns null when a survey has no project
                    // or points to a missing one, and both cases give a null project. A null
                    // parent column becomes a null parent id.
                    val project = if (!cursor.isNull(i.projectId)) {
                        Project(ProjectId(cursor.getInt(i.projectId)),
                                cursor.getString(i.projectName),
                                cursor.getBoolean(i.projectSelectable),
                                if (cursor.isNull(i.projectParentId)) null else ProjectId(cursor.getInt(i.projectParentId)))
                    } else null

                    // Whether a location exists depends on latitude alone. The other four location
                    // columns are then read without null checks, so they are expected to be filled
                    // together, as `saveSurvey` does by writing all five from one `LocationInfo`.
                    val location = if (!cursor.isNull(i.locationLatitude)) {
                        LocationInfo(cursor.getDouble(i.locationLatitude),
                                     cursor.getDouble(i.locationLongitude),
                                     cursor.getFloat(i.locationAccuracy),
                                     cursor.getString(i.locationTime).parseISOTimestamp(),
                                     LocationSource.fromId(cursor.getInt(i.locationSource)))
                    } else null

                    // The arguments are positional and must follow the `Survey` constructor order
                    // exactly. `start` and `synchronized` are read without a null check, so those
                    // columns must be set. Master-data ids are resolved with one `masterData` call
                    // per non-null column on each row. A null `formType` falls back to
                    // `FormType.NORMAL`; for example, a row saved with no form type reads back as
                    // NORMAL.
                    surveys.add(
                        Survey(
                            SurveyId(cursor.getInt(i.id)),
                            if (cursor.isNull(i.remoteId)) null else SurveyRemoteId(cursor.getInt(i.remoteId)),
                            if (cursor.isNull(i.name)) null else cursor.getString(i.name),
                            project,
                            location,
                            cursor.getString(i.start).parseISOTimestamp(),
                            if (cursor.isNull(i.type)) null else SurveyType.fromId(cursor.getInt(i.type)),
                            if (cursor.isNull(i.surface)) null else cursor.getDouble(i.surface),
                            if (cursor.isNull(i.cover)) null else cursor.getInt(i.cover),
                            if (cursor.isNull(i.description)) null else cursor.getString(i.description),
                            if (cursor.isNull(i.comment)) null else cursor.getString(i.comment),
                            if (cursor.isNull(i.aspect)) null else cursor.getInt(i.aspect),
                            if (cursor.isNull(i.slope)) null else cursor.getInt(i.slope),
                            if (cursor.isNull(i.habitatType)) null else masterData.habitatType(HabitatTypeId(cursor.getInt(i.habitatType))),
                            if (cursor.isNull(i.substrate)) null else masterData.substrate(SubstrateId(cursor.getInt(i.substrate))),
                            if (cursor.isNull(i.landscapeStructure)) null else masterData.landscapeStructure(LandscapeStructureId(cursor.getInt(i.landscapeStructure))),
                            if (cursor.isNull(i.treeDiameterAtBreastHeight)) null else cursor.getInt(i.treeDiameterAtBreastHeight),
                            if (cursor.isNull(i.soilType)) null else masterData.soilType(SoilTypeId(cursor.getInt(i.soilType))),
                            if (cursor.isNull(i.ph)) null else cursor.getDouble(i.ph),
                            if (cursor.isNull(i.treeLayerHeight)) null else cursor.getInt(i.treeLayerHeight),
                            if (cursor.isNull(i.treeLayerCover)) null else cursor.getInt(i.treeLayerCover),
                            if (cursor.isNull(i.shrubLayerHeight)) null else cursor.getInt(i.shrubLayerHeight),
                            if (cursor.isNull(i.shrubLayerCover)) null else cursor.getInt(i.shrubLayerCover),
                            if (cursor.isNull(i.herbaceousLayerHeight)) null else cursor.getInt(i.herbaceousLayerHeight),
                            if (cursor.isNull(i.herbaceousLayerCover)) null else cursor.getInt(i.herbaceousLayerCover),
                            if (cursor.isNull(i.mossLayerCover)) null else cursor.getInt(i.mossLayerCover),
                            if (cursor.isNull(i.lichenLayerCover)) null else cursor.getInt(i.lichenLayerCover),
                            if (cursor.isNull(i.cryptogamLayerCover)) null else cursor.getInt(i.cryptogamLayerCover),
                            if (cursor.isNull(i.algaeLayerCover)) null else cursor.getInt(i.algaeLayerCover),
                            if (cursor.isNull(i.litterCover)) null else cursor.getInt(i.litterCover),
                            if (cursor.isNull(i.openSoilCover)) null else cursor.getInt(i.openSoilCover),
                            if (cursor.isNull(i.rockCover)) null else cursor.getInt(i.rockCover),
                            if (cursor.isNull(i.waterCover)) null else cursor.getInt(i.waterCover),
                            if (cursor.isNull(i.speciesCompleteness)) null else SpeciesCompleteness.fromId(cursor.getInt(i.speciesCompleteness)),
                            if (cursor.isNull(i.coverQuality)) null else CoverQuality.fromId(cursor.getInt(i.coverQuality)),
                            (if (cursor.isNull(i.formType)) null else cursor.getString(i.formType))?.let { FormType.fromCode(it)} ?: FormType.NORMAL,
                            cursor.getBoolean(i.synchronized))
                    )
                } while (cursor.moveToNext())
            }
        }

        return surveys
    }

    /**
     * The left join keeps surveys that have no observations. `group by s.id` gives one row per
     * survey, and `order by s.id desc` puts the highest ids first.
     */
    override fun surveySummaries(): List<SurveySummary> {
        // observationsSynchronized is true when every observation of the survey is synchronized
        val query = """
            select s.id, s.name, s.start, s.synchronized, s.type,
                count(o.synchronized) == sum(ifnull(o.synchronized, 0)) as observationsSynchronized
            from surveys s
                left join observations o on s.id = o.survey
            group by s.id
            order by s.id desc;
        """

        val surveys = mutableListOf<SurveySummary>()
        provider.database.query(query).use { cursor ->
            if (cursor.moveToFirst()) {
                // Column positions for the summary come from `SummaryIndexes`, because this select
                // list differs from the one in `surveys(condition)`.
                val i = SummaryIndexes(cursor)

                do {
                    // Worked example for the summary flag: three observations flagged 1, 1, 0 give
                    // a count of 3 and a sum of 2, so the flag is false. A survey with no
                    // observations gives a count of 0 and a sum of 0, which compare equal, so its
                    // flag is true.
                    surveys.add(SurveySummary(SurveyId(cursor.getInt(i.id)),
                                              if (cursor.isNull(i.name)) null else cursor.getString(i.name),
                                              cursor.getString(i.start).parseISOTimestamp(),
                                              if (cursor.isNull(i.type)) null else SurveyType.fromId(cursor.getInt(i.type)),
                                              cursor.getBoolean(i.synchronized),
                                              cursor.getBoolean(i.observationsSynchronized)))
                } while (cursor.moveToNext())
            }
        }

        return surveys
    }

    /**
     * The id is bound through `expandParams` rather than concatenated. The method returns the
     * first matching row, or null when none matches.
     */
    override fun survey(id: SurveyId): Survey? {
        return surveys(provider.database.expandParams("s.id = :id", Param("id", id.value))).firstOrNull()
    }

    /**
     * An empty condition means no `where` clause, and since the query has no `order by`, the list
     * comes back in whatever order the database returns rows.
     */
    override fun surveys(): List<Survey> {
        return surveys("")
    }

    /**
     * The id is always written, even when it is null. `upsert` on the `id` column decides between
     * inserting and updating, and the id it returns is wrapped and handed back, so callers should
     * use that value rather than `survey.id`.
     */
    override fun saveSurvey(survey: Survey): SurveyId {
        val values = ContentValues()

        values.put("id", survey.id?.value)
        values.put("remoteId", survey.remoteId?.value)
        values.put("name", survey.name)
        // Only the project id is stored; the name, the selectable flag and the parent are rebuilt
        // from `projects` when the survey is read.
        values.put("project", survey.project?.id?.value)
        // When `location` is null, all five location columns become null together, which matches
        // the latitude-only check on read.
        values.put("locationLatitude", survey.location?.latitude)
        values.put("locationLongitude", survey.location?.longitude)
        values.put("locationAccuracy", survey.location?.accuracy)
        values.put("locationTime", survey.location?.time?.formatISOTimestamp())
        values.put("locationSource", survey.location?.source?.id)
        values.put("start", survey.start.formatISOTimestamp())
        values.put("type", survey.type?.id)
        values.put("surface", survey.surface)
        values.put("cover", survey.cover)
        values.put("description", survey.description)
        values.put("comment", survey.comment)
        values.put("aspect", survey.aspect)
        values.put("slope", survey.slope)
        // Master-data entries are stored by id only and turned back into objects through
        // `masterData` when read.
        values.put("habitatType", survey.habitatType?.id?.value)
        values.put("substrate", survey.substrate?.id?.value)
        values.put("landscapeStructure", survey.landscapeStructure?.id?.value)
        values.put("treeDiameterAtBreastHeight", survey.treeDiameterAtBreastHeight)
        values.put("soilType", survey.soilType?.id?.value)
        // The property `pH` is stored in the lowercase column `ph`, the name that the select list
        // and `Indexes` read.
        values.put("ph", survey.pH)
        values.put("treeLayerHeight", survey.treeLayerHeight)
        values.put("treeLayerCover", survey.treeLayerCover)
        values.put("shrubLayerHeight", survey.shrubLayerHeight)
        values.put("shrubLayerCover", survey.shrubLayerCover)
        values.put("herbaceousLayerHeight", survey.herbaceousLayerHeight)
        values.put("herbaceousLayerCover", survey.herbaceousLayerCover)
        values.put("mossLayerCover", survey.mossLayerCover)
        values.put("lichenLayerCover", survey.lichenLayerCover)
        values.put("cryptogamLayerCover", survey.cryptogamLayerCover)
        values.put("algaeLayerCover", survey.algaeLayerCover)
        values.put("litterCover", survey.litterCover)
        values.put("openSoilCover", survey.openSoilCover)
        values.put("rockCover", survey.rockCover)
        values.put("waterCover", survey.waterCover)
        values.put("speciesCompleteness", survey.speciesCompleteness?.id)
        values.put("coverQuality", survey.coverQuality?.id)
        // A null form type is stored as null and reads back as `FormType.NORMAL`, so saving and
        // then loading such a survey does not return the same value.
        values.put("formType", survey.formType?.code)
        // `isSynchronized` goes into the `synchronized` column, which is read back with the
        // `getBoolean` cursor extension in both queries.
        values.put("synchronized", survey.isSynchronized)

        return SurveyId(provider.database.upsert("surveys", values, "id"))
    }

    override fun deleteSurvey(id: SurveyId) {
        // The id is passed as a bound parameter, and an id with no matching row deletes nothing.
        provider.database.execute("""delete from surveys where id = :id""", Param("id", id.value))
    }

    override fun deleteAllSurveys() {
        // Removes every row of `surveys` in one statement, with no condition.
        provider.database.execute("""delete from surveys""")
    }

    /**
     * Delegates to `recentValues` on the `comment` column.
     */
    override fun recentComments(maxNumber: Int): List<String> {
        return recentValues("comment", maxNumber)
    }

    /**
     * Delegates to `recentValues` on the `description` column.
     */
    override fun recentLocalityDescriptions(maxNumber: Int): List<String> {
        return recentValues("description", maxNumber)
    }

    /**
     * `ifnull(surface, 0) > 0` drops null, zero and negative surfaces. Grouping by surface removes
     * duplicates, and `max(start)` orders each value by its latest use. Example: surface 4 used at
     * the first and third survey and 10 at the second gives [4.0, 10.0]. `maxNumber` is inserted
     * directly as the limit.
     */
    override fun recentSurfaces(maxNumber: Int): List<Double> {
        val query = """
            select surface, max(start) as start
            from surveys
            where ifnull(surface, 0) > 0
            group by surface
            order by start desc      
            limit $maxNumber
        """.trimIndent()

        // Each row is mapped by reading column 0, which is the surface; the `start` column is only
        // there for ordering.
        return RepositoryHelpers.readValues(provider.database, query) { it.getDouble(0) }
    }

    /**
     * `column` is spliced straight into the SQL, so only this class's fixed names (`comment`,
     * `description`) are passed in. `trim(ifnull(...))` drops null, empty and blank values, but
     * grouping uses the raw text, so "Wald" and " Wald" stay separate. Example: "Wald" used twice
     * and then "Wiese" later gives ["Wiese", "Wald"].
     */
    private fun recentValues(column: String, maxNumber: Int): List<String> {
        val query = """
            select $column, max(start) as start
            from surveys
            where trim(ifnull($column, '')) <> ''
            group by $column
            order by start desc
            limit $maxNumber
        """.trimIndent()

        // Only column 0, the grouped text value, is kept for each row.
        return RepositoryHelpers.readValues(provider.database, query) { it.getString(0) }
    }

    /**
     * Includes the computed `observationsSynchronized` alias, which exists only in the summary
     * query.
     */
    private class SummaryIndexes(cursor: Cursor) {
        val id = cursor.getColumnIndex("id")
        val name = cursor.getColumnIndex("name")
        val start = cursor.getColumnIndex("start")
        val type = cursor.getColumnIndex("type")
        val synchronized = cursor.getColumnIndex("synchronized")
        val observationsSynchronized = cursor.getColumnIndex("observationsSynchronized")
    }
}
