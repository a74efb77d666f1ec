/*
 * Reads habitat types into a lookup keyed by integer id and a list in file order. Each entry holds
 * an original name, a localized name, normalized forms of both, and an optional info link. The
 * language picks the localized name column and its normalized partner. urlBuilder turns the row's
 * info URL prefix into a template, and the type id is filled into it. Loading happens entirely in
 * the constructor.
 */
package ch.elvinix.florapp.data.csv

import android.util.SparseArray
import ch.elvinix.florapp.domain.model.HabitatType
import ch.elvinix.florapp.domain.model.HabitatTypeId
import de.siegmar.fastcsv.reader.CsvReader
import java.io.InputStream
import java.io.InputStreamReader

class CsvHabitatTypeData(stream: InputStream, language: String, urlBuilder: (String) -> String?) {

    private val habitatTypes = SparseArray<HabitatType>()
    private val habitatTypesList = ArrayList<HabitatType>()

    init {
        // Load habitat types
        InputStreamReader(stream, "UTF8").use { isr ->
            CsvReader.builder().build(isr).use { reader ->
                val headerMap = reader.first().fields
                val idIndex = headerMap.indexOf("id")
                val originalNameIndex = headerMap.indexOf("name")
                // For language "it", the localized name comes from column "it" and its normalized
                // form from "itNormalized".
                val nameIndex = headerMap.indexOf(language)
                val normalizedNameIndex = headerMap.indexOf("nameNormalized")
                val normalizedLocalizedNameIndex = headerMap.indexOf("${language}Normalized")
                val infoUrlPrefixIndex = headerMap.indexOf("infoURL")

                for (row in reader) {
                    val id = HabitatTypeId(row.getField(idIndex).toInt())

                    // The link is null when the prefix cell is empty, or when urlBuilder returns
                    // null or an empty string. Otherwise every "{id}" in the built string becomes
                    // the decimal id, so a result ending in "/{id}" with id 42 ends in "/42".
                    val infoUrl: String? = row.getField(infoUrlPrefixIndex)
                        .takeIf { it.isNotEmpty() }
                        ?.let(urlBuilder)
                        ?.takeIf { it.isNotEmpty() }
                        ?.replace("{id}", id.value.toInt().toString())

                    val habitatType = HabitatType(
                        id,
                        row.getField(originalNameIndex),
                        row.getField(nameIndex),
                        row.getField(normalizedNameIndex),
                        row.getField(normalizedLocalizedNameIndex),
                        infoUrl
                    )

                    // If an id repeats, the last row wins in lookups, while the list keeps every
                    // row.
                    habitatTypes.put(habitatType.id.value.toInt(), habitatType)
                    habitatTypesList.add(habitatType)
                }
            }
        }
    }

    /**
     * Returns null for ids that are not in the file.
     */
    operator fun get(id: HabitatTypeId): HabitatType? = habitatTypes[id.value.toInt()]

    val list: List<HabitatType> get() = habitatTypesList

}
