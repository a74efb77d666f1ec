/*
 * Reads wood degradation entries from a UTF-8 CSV stream in the constructor and keeps them in an
 * int-keyed table for lookup and in a list in file order. The name and description come from two
 * columns prefixed with the language code.
 */
package ch.elvinix.florapp.data.csv

import android.util.SparseArray

import ch.elvinix.florapp.domain.model.WoodDegradation
import ch.elvinix.florapp.domain.model.WoodDegradationId

import de.siegmar.fastcsv.reader.CsvReader

import java.io.InputStream
import java.io.InputStreamReader

class CsvWoodDegradationData(stream: InputStream, language: String)
{
    private val woodDegradations = SparseArray<WoodDegradation>()
    private val woodDegradationsList = ArrayList<WoodDegradation>()

    init
    {
        InputStreamReader(stream, "UTF8").use { streamReader ->
            val csvReader = CsvReader
                .builder()
                .build(streamReader)

            csvReader.use { woodDegradationData ->
                val header = woodDegradationData.first()
                val id = header.fields.indexOf("id")
                // For language "en", these are the columns "enName" and "enDescription".
                val name = header.fields.indexOf("${language}Name")
                val description = header.fields.indexOf("${language}Description")

                woodDegradationData.forEach { row ->
                    val woodDegradation = WoodDegradation(
                        WoodDegradationId(row.getField(id).toInt()),
                        row.getField(name),
                        row.getField(description)
                    )

                    // A repeated id replaces the earlier entry in the table, while the list keeps
                    // both.
                    woodDegradations.put(woodDegradation.id.value.toInt(), woodDegradation)
                    woodDegradationsList.add(woodDegradation)
                }
            }
        }
    }

    // Public interface
    operator fun get(id: WoodDegradationId): WoodDegradation?
    {
        return woodDegradations[id.value.toInt()]
    }

    val list: List<WoodDegradation>
        get() = woodDegradationsList
}
