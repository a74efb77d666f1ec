/*
 * Loads URL entries from a UTF-8 CSV stream in the constructor. Each entry is identified by an id
 * and a type, and its address comes from the column named after the language.
 */
package ch.elvinix.florapp.data.csv

import de.siegmar.fastcsv.reader.NamedCsvReader

import java.io.InputStream
import java.io.InputStreamReader

class CsvUrlData(stream: InputStream, language: String)
{
    private val urls = ArrayList<UrlInfo>()

    init
    {
        InputStreamReader(stream, "UTF8").use { streamReader ->
            val csvReader = NamedCsvReader
                .builder()
                .build(streamReader)

            csvReader.use { urlData ->
                urlData.forEach { row ->
                    val url = UrlInfo(
                        row.getField("id"),
                        row.getField("type"),
                        row.getField(language)
                    )

                    urls.add(url)
                }
            }
        }
    }

    // Public interface
    operator fun get(id: String, type: String): String?
    {
        // Searches all entries in order. When an id and type pair repeats, the first row wins, and
        // no match gives null.
        return urls.find { it.id == id && it.type == type }?.url
    }

    // Helper class
    class UrlInfo
    (
        val id: String,
        val type: String,
        val url: String,
    )
}
