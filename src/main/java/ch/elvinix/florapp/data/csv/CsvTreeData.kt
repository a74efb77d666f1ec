/*
 * Reads trees from a UTF-8 CSV stream in the constructor, taking the id and the name from the
 * column named after the language. The trees are kept in an int-keyed table for lookup and in a
 * list in file order.
 */
package ch.elvinix.florapp.data.csv

import android.util.SparseArray

import ch.elvinix.florapp.domain.model.Tree
import ch.elvinix.florapp.domain.model.TreeId

import de.siegmar.fastcsv.reader.CsvReader

import java.io.InputStream
import java.io.InputStreamReader

class CsvTreeData(stream: InputStream, language: String)
{
    private val trees = SparseArray<Tree>()
    private val treesList = ArrayList<Tree>()

    init
    {
        InputStreamReader(stream, "UTF8").use { streamReader ->
            val csvReader = CsvReader
                .builder()
                .build(streamReader)

            csvReader.use { treeData ->
                val header = treeData.first()
                val id = header.fields.indexOf("id")
                val name = header.fields.indexOf(language)

                treeData.forEach { row ->
                    val tree = Tree(
                        TreeId(row.getField(id).toInt()),
                        row.getField(name)
                    )

                    trees.put(tree.id.value.toInt(), tree)
                    treesList.add(tree)
                }
            }
        }
    }

    // Public interface
    operator fun get(id: TreeId): Tree?
    {
        return trees[id.value.toInt()]
    }

    val list: List<Tree>
        get() = treesList
}
