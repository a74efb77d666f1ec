/*
 * Reads an accompanying-tree CSV into a lookup keyed by integer id and a list in file order. The
 * constructor consumes and closes the whole stream; get and list only read the two collections
 * afterwards.
 */
package ch.elvinix.florapp.data.csv

import android.util.SparseArray
import ch.elvinix.florapp.domain.model.AccompanyingTree
import ch.elvinix.florapp.domain.model.AccompanyingTreeId
import de.siegmar.fastcsv.reader.CsvReader
import java.io.InputStream
import java.io.InputStreamReader

class CsvAccompanyingTreeData(stream: InputStream) {

    private val accompanyingTrees = SparseArray<AccompanyingTree>()
    private val accompanyingTreesList = ArrayList<AccompanyingTree>()

    init {
        // Load accompanying tree
        InputStreamReader(stream, "UTF8").use { isr ->
            CsvReader.builder().build(isr).use { reader ->
                val headerMap = reader.first().fields
                // Column positions come from the header names, so the column order in the file
                // does not matter.
                val idIndex = headerMap.indexOf("id")
                val originalNameIndex = headerMap.indexOf("name")

                for (row in reader) {
                    val at = AccompanyingTree(
                        AccompanyingTreeId(row.getField(idIndex).toInt()),
                        row.getField(originalNameIndex)
                    )

                    // If an id repeats, the later row replaces the earlier one in the lookup, but
                    // both rows stay in the list.
                    accompanyingTrees.put(at.id.value.toInt(), at)
                    accompanyingTreesList.add(at)
                }
            }
        }
    }

    /**
     * Returns null for ids that are not in the file.
     */
    operator fun get(id: AccompanyingTreeId): AccompanyingTree? = accompanyingTrees[id.value.toInt()]

    /**
     * Returns the backing list itself, typed as read-only.
     */
    val list: List<AccompanyingTree> get() = accompanyingTreesList

}
