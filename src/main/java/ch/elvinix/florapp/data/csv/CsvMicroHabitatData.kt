/*
 * Reads micro habitats from a CSV stream at construction, keyed by integer id in a SparseArray and
 * also kept in a list in row order. Names come from the column named by language and from its
 * Normalized companion.
 */
package ch.elvinix.florapp.data.csv

import android.util.SparseArray
import ch.elvinix.florapp.domain.model.MicroHabitat
import ch.elvinix.florapp.domain.model.MicroHabitatId
import de.siegmar.fastcsv.reader.CsvReader
import java.io.InputStream
import java.io.InputStreamReader

class CsvMicroHabitatData(stream: InputStream, language: String) {
    private val microHabitats = SparseArray<MicroHabitat>()
    private val microHabitatsList = mutableListOf<MicroHabitat>()

    init {
        // The text is decoded as UTF-8, and closing the readers through use also closes the given
        // stream.
        InputStreamReader(stream, "UTF8").use { streamReader ->
            CsvReader.builder().build(streamReader).use { csvReader ->
                val it = csvReader.iterator()
                val headerRow = it.next().fields
                val idIdx = headerRow.indexOf("id")
                val codeIdx = headerRow.indexOf("code")
                val nameIdx = headerRow.indexOf(language)
                val normalizedNameIdx = headerRow.indexOf("${language}Normalized")
                it.forEach { row ->
                    val microHabitat = MicroHabitat(
                        id = MicroHabitatId(row.getField(idIdx).toInt()),
                        code = row.getField(codeIdx),
                        name = row.getField(nameIdx),
                        normalizedName = row.getField(normalizedNameIdx)
                    )
                    // SparseArray.put overwrites a duplicate id, so get returns the last such row
                    // while list still holds every row.
                    microHabitats.put(microHabitat.id.value, microHabitat)
                    microHabitatsList += microHabitat
                }
            }
        }
    }

    operator fun get(id: MicroHabitatId): MicroHabitat? = microHabitats[id.value]

    val list get() = microHabitatsList
}
