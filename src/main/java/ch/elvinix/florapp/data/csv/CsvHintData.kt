/*
 * Loads hint texts keyed by their "id" column, taking the text from the column named after the
 * language; NamedCsvReader addresses fields by header name instead of by position.
 */
package ch.elvinix.florapp.data.csv

import de.siegmar.fastcsv.reader.NamedCsvReader
import java.io.InputStream
import java.io.InputStreamReader

class CsvHintData(stream: InputStream, language: String) {

    private val hints = HashMap<String, String>()

    init {
        // Load hints
        InputStreamReader(stream, "UTF8").use { isr ->
            NamedCsvReader.builder().build(isr).use { reader ->
                for (row in reader) {
                    val hint = row.getField("id") to row.getField(language)
                    // A repeated id overwrites the earlier text.
                    hints[hint.first] = hint.second
                }
            }
        }
    }

    /**
     * Returns null for unknown ids.
     */
    operator fun get(id: String): String? = hints[id]

}
