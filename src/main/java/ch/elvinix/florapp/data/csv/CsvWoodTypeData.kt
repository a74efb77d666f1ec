/*
 * Loads wood types from a UTF-8 CSV stream, once, in the constructor. The header row supplies the
 * positions of the "id" column and of the caller-chosen name column. Each later record becomes a
 * WoodType that is stored twice: in a SparseArray keyed by its integer id, which serves get, and
 * in a list in file order, which serves list. Both readers are closed after the loop, and closing
 * the InputStreamReader also closes the passed stream.
 */
package ch.elvinix.florapp.data.csv

import android.util.SparseArray
import ch.elvinix.florapp.domain.model.WoodType
import ch.elvinix.florapp.domain.model.WoodTypeId
import de.siegmar.fastcsv.reader.CsvReader
import java.io.InputStream
import java.io.InputStreamReader

class CsvWoodTypeData(stream: InputStream, responseLanguageColumn: String) {
    private val woodTypes = SparseArray<WoodType>()
    private val woodTypesList: MutableList<WoodType> = mutableListOf()

    init {
        InputStreamReader(stream, "UTF8").use { streamReader ->
            CsvReader.builder().build(streamReader).use { reader ->
                val header = reader.first().fields
                val idIndex = header.indexOf("id")
                val nameIndex = header.indexOf(responseLanguageColumn)

                for (record in reader) {
                    val woodType = WoodType(
                        WoodTypeId(record.getField(idIndex).toInt()),
                        record.getField(nameIndex)
                    )

                    // With a duplicate id, the later row replaces the earlier one for get, while
                    // list keeps both rows.
                    woodTypes.put(woodType.id.value, woodType)
                    woodTypesList.add(woodType)
                }
            }
        }
    }

    operator fun get(woodTypeId: WoodTypeId): WoodType? {
        return woodTypes[woodTypeId.value]
    }

    val list: List<WoodType>
        get() = woodTypesList
}
