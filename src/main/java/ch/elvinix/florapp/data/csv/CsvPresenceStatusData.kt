/*
 * Loads presence statuses from a CSV stream, reading each row's fields by header name through
 * NamedCsvReader, which treats the first row as the header. Ids stay strings and key a
 * LinkedHashMap, so entries keep file order.
 */
package ch.elvinix.florapp.data.csv

import ch.elvinix.florapp.domain.model.PresenceStatus
import ch.elvinix.florapp.domain.model.PresenceStatusId
import de.siegmar.fastcsv.reader.NamedCsvReader
import java.io.InputStream
import java.io.InputStreamReader

class CsvPresenceStatusData(stream: InputStream, language: String) {
    private val values = linkedMapOf<String, PresenceStatus>()

    init {
        InputStreamReader(stream, "UTF8").use { streamReader ->
            NamedCsvReader.builder().build(streamReader).use { csvReader ->
                for (row in csvReader) {
                    val id = row.getField("id")
                    // The language selects suffixed columns; for example, "de" reads name_de and
                    // description_de.
                    val name = row.getField("name_$language")
                    val description = row.getField("description_$language")
                    values[id] = PresenceStatus(PresenceStatusId(id), name, description)
                }
            }
        }
    }

    operator fun get(id: PresenceStatusId) = values[id.value]
}
