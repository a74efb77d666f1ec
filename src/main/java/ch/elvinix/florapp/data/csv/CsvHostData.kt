/*
 * Reads host rows from a CSV stream once, at construction, into a SparseArray keyed by integer id
 * and into a list in file order. The header row is consumed first, and the id and name columns are
 * found by name, so their position in the file may vary.
 */
package ch.elvinix.florapp.data.csv

import android.util.SparseArray
import ch.elvinix.florapp.domain.model.Host
import ch.elvinix.florapp.domain.model.HostId
import de.siegmar.fastcsv.reader.CsvReader
import java.io.InputStream
import java.io.InputStreamReader

class CsvHostData(stream: InputStream) {
    private val hosts = SparseArray<Host>()
    private val hostsList = mutableListOf<Host>()

    init {
        InputStreamReader(stream, "UTF8").use { streamReader ->
            CsvReader.builder().build(streamReader).use { csvReader ->
                val it = csvReader.iterator()
                val headerRow = it.next().fields
                val idIdx = headerRow.indexOf("id")
                val nameIdx = headerRow.indexOf("name")
                it.forEach { row ->
                    val host = Host(
                        id = HostId(row.getField(idIdx).toInt()),
                        name = row.getField(nameIdx)
                    )
                    // A repeated id replaces the earlier entry in the SparseArray, while the list
                    // keeps both rows.
                    hosts.put(host.id.value, host)
                    hostsList += host
                }
            }
        }
    }

    operator fun get(id: HostId): Host? = hosts[id.value]

    val list get() = hostsList
}
