/*
 * Reads special locations from a UTF-8 CSV stream once, in the constructor, and keeps them in two
 * forms: an int-keyed table for lookup by id and a list in file order. The header row gives the
 * positions of the id, code and language name columns. The stream is closed once reading ends.
 */
package ch.elvinix.florapp.data.csv

import android.util.SparseArray

import ch.elvinix.florapp.domain.model.SpecialLocation
import ch.elvinix.florapp.domain.model.SpecialLocationId

import de.siegmar.fastcsv.reader.CsvReader

import java.io.InputStream
import java.io.InputStreamReader

class CsvSpecialLocationData
(
    stream: InputStream,
    language: String
)
{
    // Keyed by the id value as Int. A repeated id replaces the earlier entry here, while the list
    // keeps both rows.
    private val specialLocations = SparseArray<SpecialLocation>()
    private val specialLocationsList = ArrayList<SpecialLocation>()

    init
    {
        InputStreamReader(stream, "UTF8").use { streamReader ->
            val csvReader = CsvReader
                .builder()
                .build(streamReader)

            csvReader.use { specialLocationData ->
                val header = specialLocationData.first()
                val id = header.fields.indexOf("id")
                val code = header.fields.indexOf("code")
                val name = header.fields.indexOf(language)

                specialLocationData.forEach { row ->
                    val specialLocation = SpecialLocation(
                        SpecialLocationId(row.getField(id).toInt()),
                        row.getField(code),
                        row.getField(name)
                    )

                    specialLocations.put(specialLocation.id.value.toInt(), specialLocation)
                    specialLocationsList.add(specialLocation)
                }
            }
        }
    }

    // Public interface
    operator fun get(id: SpecialLocationId): SpecialLocation?
    {
        return specialLocations[id.value.toInt()]
    }

    val list: List<SpecialLocation>
        get() = specialLocationsList
}
