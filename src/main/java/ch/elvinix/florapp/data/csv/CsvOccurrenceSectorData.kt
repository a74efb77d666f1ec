/*
 * Maps occurrence sector ids to names read from a CSV stream with id and name header columns; get
 * returns null for an id not in the file.
 */
package ch.elvinix.florapp.data.csv

import ch.elvinix.florapp.domain.model.OccurrenceSectorId
import de.siegmar.fastcsv.reader.CsvReader
import java.io.InputStream
import java.io.InputStreamReader

class CsvOccurrenceSectorData(stream: InputStream) {
    private val names = hashMapOf<OccurrenceSectorId, String>()

    init {
        InputStreamReader(stream, "UTF8").use { streamReader ->
            CsvReader.builder().build(streamReader).use { csvReader ->
                val it = csvReader.iterator()
                val headerRow = it.next().fields
                val idIdx = headerRow.indexOf("id")
                val nameIdx = headerRow.indexOf("name")
                // A later row with the same id overwrites the earlier name.
                it.forEach { row ->
                    names[OccurrenceSectorId(row.getField(idIdx).toInt())] = row.getField(nameIdx)
                }
            }
        }
    }

    operator fun get(id: OccurrenceSectorId) = names[id]
}
