/*
 * Reads soil types from a CSV stream during construction into a SparseArray keyed by integer id
 * and into a list in file order. The name and normalized name come from the columns named by
 * language. Lookups and list reads after that touch only memory.
 */
package ch.elvinix.florapp.data.csv

import android.util.SparseArray
import ch.elvinix.florapp.domain.model.SoilType
import ch.elvinix.florapp.domain.model.SoilTypeId
import de.siegmar.fastcsv.reader.CsvReader
import java.io.InputStream
import java.io.InputStreamReader

class CsvSoilTypeData(stream: InputStream, language: String) {
    private val soilTypes = SparseArray<SoilType>()
    private val soilTypesList = mutableListOf<SoilType>()

    init {
        InputStreamReader(stream, "UTF8").use { streamReader ->
            CsvReader.builder().build(streamReader).use { csvReader ->
                val it = csvReader.iterator()
                val headerRow = it.next().fields
                val idIdx = headerRow.indexOf("id")
                val codeIdx = headerRow.indexOf("code")
                val nameIdx = headerRow.indexOf(language)
                // For language "it", the normalized name comes from column "itNormalized"; the
                // suffix is appended without a separator.
                val normalizedNameIdx = headerRow.indexOf("${language}Normalized")
                it.forEach { row ->
                    val soilType = SoilType(
                        id = SoilTypeId(row.getField(idIdx).toInt()),
                        code = row.getField(codeIdx),
                        name = row.getField(nameIdx),
                        normalizedName = row.getField(normalizedNameIdx)
                    )
                    soilTypes.put(soilType.id.value, soilType)
                    soilTypesList += soilType
                }
            }
        }
    }

    /**
     * Returns null when no row had this id.
     */
    operator fun get(id: SoilTypeId): SoilType? = soilTypes[id.value]

    val list get() = soilTypesList
}
