/*
 * Turns each CSV row into a species during construction, so every lookup function passed in is
 * called before the constructor returns. The data behind those functions must therefore be loaded
 * first. Accepted species go into an int-keyed table, including deprecated ones, and
 * non-deprecated ones also go into a list in file order. A row whose group cannot be resolved is
 * dropped from both.
 */
package ch.elvinix.florapp.data.csv

import android.util.SparseArray

import ch.elvinix.florapp.domain.model.HabitatStatistics
import ch.elvinix.florapp.domain.model.PresenceStatus
import ch.elvinix.florapp.domain.model.PresenceStatusId
import ch.elvinix.florapp.domain.model.Rank
import ch.elvinix.florapp.domain.model.Reference
import ch.elvinix.florapp.domain.model.ReferenceId
import ch.elvinix.florapp.domain.model.Species
import ch.elvinix.florapp.domain.model.SpeciesGroup
import ch.elvinix.florapp.domain.model.SpeciesGroupId
import ch.elvinix.florapp.domain.model.SpeciesId
import ch.elvinix.florapp.util.extension.getFieldOrNull

import de.siegmar.fastcsv.reader.CsvReader

import java.io.InputStream
import java.io.InputStreamReader

/**
 * Builds species while reading, resolving references, groups, statuses, hints, URLs and habitat statistics
 * through the given functions; the stream is closed afterwards.
 */
class CsvSpeciesData
(
    stream: InputStream,
    language: String,
    getReference: (ReferenceId) -> Reference?,
    getSpeciesGroup: (SpeciesGroupId) -> SpeciesGroup?,
    getHabitatStatistics: (SpeciesId) -> List<HabitatStatistics>,
    getPresenceStatus: (PresenceStatusId) -> PresenceStatus?,
    translateHint: (String) -> String?,
    getUrl: (id: String, type: String) -> String?,
)
{
    // Holds deprecated species too, so their ids still resolve. When an id repeats, the last row
    // wins.
    private val speciesById = SparseArray<Species>()
    private val speciesList = ArrayList<Species>()

    init
    {
        InputStreamReader(stream, "UTF8").use { streamReader ->
            val csvReader = CsvReader
                .builder()
                .build(streamReader)

            csvReader.use { speciesData ->
                val header = speciesData.first()
                val id = header.fields.indexOf("id")
                val reference = header.fields.indexOf("reference")
                val grp = header.fields.indexOf("group")
                val rank = header.fields.indexOf("rank")
                val status = header.fields.indexOf("status")
                val neophyte = header.fields.indexOf("neophyte")
                val name = header.fields.indexOf("name")
                // The local name columns are named after the language code. For example, language
                // "de" reads column "de" and column "deNormalized".
                val nameLocal = header.fields.indexOf(language)
                val nameNormalized = header.fields.indexOf("nameNormalized")
                val nameNormalizedLocal = header.fields.indexOf("${language}Normalized")
                val hint = header.fields.indexOf("hint")
                val deprecated = header.fields.indexOf("deprecated")
                val url = header.fields.indexOf("infoURL")
                val infoId = header.fields.indexOf("infoID")

                speciesData.forEach { row ->
                    val referenceId = row.getField(reference).toIntOrNull()?.let { ReferenceId(it) }
                    val speciesReference = referenceId?.let { getReference(it) }
                    // The group is required. When it is not found, the row is skipped and the
                    // species appears neither in the table nor in the list.
                    val speciesGroup = getSpeciesGroup(SpeciesGroupId(row.getField(grp)))
                    if (speciesGroup == null)
                    {
                        return@forEach
                    }

                    val presenceStatusId = row.getFieldOrNull(status)?.let { PresenceStatusId(it) }
                    val presenceStatus = presenceStatusId?.let { getPresenceStatus(it) }
                    // An absent rank falls back to Rank.SPECIES. A present rank must parse as an
                    // Int.
                    val speciesRank = row.getFieldOrNull(rank)?.let {
                        Rank.fromId(it.toInt())
                    } ?: Rank.SPECIES

                    val hintId = row.getField(hint)
                    // The raw hint field is passed as the key even when it is empty, and the
                    // translation function decides the result.
                    val translatedHint = translateHint(hintId)
                    val infoUrlKey = row.getFieldOrNull(url)

                    val speciesId = SpeciesId(row.getField(id).toInt())
                    val speciesName = row.getField(name)
                    val altName = row.getFieldOrNull(nameLocal)
                    val normalizedName = row.getField(nameNormalized)
                    val normalizedAltName = row.getFieldOrNull(nameNormalizedLocal)
                    val urlSpeciesId = row.getFieldOrNull(infoId)
                    // Both URLs use the same infoURL key, looked up with the types "species" and
                    // "pictures". Without a key, both stay null.
                    val rawInfoUrl = infoUrlKey?.let { getUrl(it, "species") }
                    val rawPicturesUrl =
                        infoUrlKey?.let { getUrl(it, "pictures") }

                    // Only the exact text "1" sets the neophyte and deprecated flags; "0", blank
                    // or any other value gives false.
                    val species = Species(
                        speciesId,
                        speciesName,
                        altName,
                        normalizedName,
                        normalizedAltName,
                        speciesReference,
                        speciesGroup,
                        speciesRank,
                        presenceStatus,
                        translatedHint,
                        urlSpeciesId,
                        rawInfoUrl,
                        rawPicturesUrl,
                        row.getField(neophyte) == "1",
                        row.getField(deprecated) == "1",
                        getHabitatStatistics(speciesId),
                    )

                    speciesById.put(species.id.value.toInt(), species)
                    // Deprecated species remain reachable through get but are kept out of the
                    // list.
                    if (!species.deprecated)
                    {
                        speciesList.add(species)
                    }
                }
            }
        }
    }

    // Public interface
    operator fun get(id: SpeciesId): Species?
    {
        return speciesById[id.value.toInt()]
    }

    val list: List<Species>
        get() = speciesList
}
