/*
 * Reads a fertility CSV into a lookup keyed by integer id and a list in file order. The display
 * name comes from the column whose header equals the given language string. All loading happens in
 * the constructor, which consumes and closes the stream.
 */
package ch.elvinix.florapp.data.csv

import android.util.SparseArray
import ch.elvinix.florapp.domain.model.Fertility
import ch.elvinix.florapp.domain.model.FertilityId
import de.siegmar.fastcsv.reader.CsvReader
import java.io.InputStream
import java.io.InputStreamReader

class CsvFertilityData(stream: InputStream, language: String) {

    private val fertilities = SparseArray<Fertility>()
    private val fertilitiesList = ArrayList<Fertility>()

    init {
        // Load fertility
        InputStreamReader(stream, "UTF8").use { isr ->
            CsvReader.builder().build(isr).use { reader ->
                val headerMap = reader.first().fields
                val idIndex = headerMap.indexOf("id")
                val codeIndex = headerMap.indexOf("code")
                // The header must match the language string exactly; for "de", the column must be
                // headed "de".
                val originalNameIndex = headerMap.indexOf(language)

                for (row in reader) {

                    val fertility = Fertility(
                        FertilityId(row.getField(idIndex).toInt()),
                        row.getField(codeIndex),
                        row.getField(originalNameIndex)
                    )

                    // If an id repeats, the last row wins in lookups, while the list keeps every
                    // row.
                    fertilities.put(fertility.id.value.toInt(), fertility)
                    fertilitiesList.add(fertility)
                }
            }
        }
    }

    /**
     * Returns null for ids that are not in the file.
     */
    operator fun get(id: FertilityId): Fertility? = fertilities[id.value.toInt()]

    val list: List<Fertility> get() = fertilitiesList

}
