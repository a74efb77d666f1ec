/*
 * Loads landscape structures from a CSV stream into a SparseArray keyed by id and into a
 * file-ordered list, choosing the name columns by the language argument. The header row maps
 * column names to indices once, and every data row is then read through those indices.
 */
package ch.elvinix.florapp.data.csv

import android.util.SparseArray
import ch.elvinix.florapp.domain.model.LandscapeStructure
import ch.elvinix.florapp.domain.model.LandscapeStructureId
import de.siegmar.fastcsv.reader.CsvReader
import java.io.InputStream
import java.io.InputStreamReader

class CsvLandscapeStructureData(stream: InputStream, language: String) {
    private val landscapeStructures = SparseArray<LandscapeStructure>()
    private val landscapeStructuresList = mutableListOf<LandscapeStructure>()

    init {
        InputStreamReader(stream, "UTF8").use { streamReader ->
            CsvReader.builder().build(streamReader).use { csvReader ->
                val it = csvReader.iterator()
                val headerRow = it.next().fields
                val idIdx = headerRow.indexOf("id")
                val codeIdx = headerRow.indexOf("code")
                // The language string is itself a column name: for example, language "fr" reads
                // the name from column "fr" and the normalized name from "frNormalized". If a
                // column is missing, indexOf gives -1.
                val nameIdx = headerRow.indexOf(language)
                val normalizedNameIdx = headerRow.indexOf("${language}Normalized")
                it.forEach { row ->
                    val landscapeStructure = LandscapeStructure(
                        id = LandscapeStructureId(row.getField(idIdx).toInt()),
                        code = row.getField(codeIdx),
                        name = row.getField(nameIdx),
                        normalizedName = row.getField(normalizedNameIdx)
                    )
                    landscapeStructures.put(landscapeStructure.id.value, landscapeStructure)
                    landscapeStructuresList += landscapeStructure
                }
            }
        }
    }

    operator fun get(id: LandscapeStructureId): LandscapeStructure? = landscapeStructures[id.value]

    val list get() = landscapeStructuresList
}
