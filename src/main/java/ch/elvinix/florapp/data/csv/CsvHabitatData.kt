/*
 * Reads a habitat CSV into a lookup keyed by integer id and a list in file order. Each entry has a
 * code, a localized name and an optional localized description. The language picks suffixed
 * columns for the name and description. The stream is fully read and closed in the constructor.
 */
package ch.elvinix.florapp.data.csv

import android.util.SparseArray
import ch.elvinix.florapp.domain.model.Habitat
import ch.elvinix.florapp.domain.model.HabitatId
import ch.elvinix.florapp.util.extension.getFieldOrNull
import de.siegmar.fastcsv.reader.CsvReader
import java.io.InputStream
import java.io.InputStreamReader

class CsvHabitatData(stream: InputStream, language: String) {

    private val habitats = SparseArray<Habitat>()
    private val habitatsList = ArrayList<Habitat>()

    init {
        // Load habitat
        InputStreamReader(stream, "UTF8").use { isr ->
            CsvReader.builder().build(isr).use { reader ->
                val headerMap = reader.first().fields
                val idIndex = headerMap.indexOf("id")
                val codeIndex = headerMap.indexOf("code")
                // Localized headers carry the language as a suffix, so "fr" reads "name-fr" and
                // "description-fr".
                val originalNameIndex = headerMap.indexOf("name-$language")
                val descriptionIndex = headerMap.indexOf("description-$language")

                for (row in reader) {

                    // Only the description goes through getFieldOrNull, so it is the only field
                    // that can be null; id, code and name use getField.
                    val habitat = Habitat(
                        HabitatId(row.getField(idIndex).toInt()),
                        row.getField(codeIndex),
                        row.getField(originalNameIndex),
                        row.getFieldOrNull(descriptionIndex)
                    )

                    // If an id repeats, the last row wins in lookups, while the list keeps every
                    // row.
                    habitats.put(habitat.id.value.toInt(), habitat)
                    habitatsList.add(habitat)
                }
            }
        }
    }

    /**
     * Returns null for ids that are not in the file.
     */
    operator fun get(id: HabitatId): Habitat? = habitats[id.value.toInt()]

    val list: List<Habitat> get() = habitatsList

}
