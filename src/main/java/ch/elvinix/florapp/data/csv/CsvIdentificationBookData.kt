/*
 * Builds an in-memory table of identification books from a CSV stream during construction. Each
 * data row becomes an IdentificationBook, stored in a SparseArray for lookup by id and in a list
 * that keeps file order. The stream is read to the end and closed before the constructor returns.
 */
package ch.elvinix.florapp.data.csv

import android.util.SparseArray
import ch.elvinix.florapp.domain.model.IdentificationBook
import ch.elvinix.florapp.domain.model.IdentificationBookId
import de.siegmar.fastcsv.reader.CsvReader
import java.io.InputStream
import java.io.InputStreamReader

class CsvIdentificationBookData(stream: InputStream) {
    private val identificationBooks = SparseArray<IdentificationBook>()
    private val identificationBooksList = mutableListOf<IdentificationBook>()

    init {
        InputStreamReader(stream, "UTF8").use { streamReader ->
            CsvReader.builder().build(streamReader).use { csvReader ->
                val it = csvReader.iterator()
                // next() throws on an empty stream, since a header row is required.
                val headerRow = it.next().fields
                val idIdx = headerRow.indexOf("id")
                val nameIdx = headerRow.indexOf("name")
                // A non-integer id cell makes toInt() throw, which aborts construction.
                it.forEach { row ->
                    val identificationBook = IdentificationBook(
                        id = IdentificationBookId(row.getField(idIdx).toInt()),
                        name = row.getField(nameIdx)
                    )
                    identificationBooks.put(identificationBook.id.value, identificationBook)
                    identificationBooksList += identificationBook
                }
            }
        }
    }

    operator fun get(id: IdentificationBookId): IdentificationBook? = identificationBooks[id.value]

    val list get() = identificationBooksList
}
