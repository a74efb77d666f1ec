/*
 * Reads substrates from a UTF-8 CSV stream in the constructor. Each substrate is linked to its
 * species group through the supplied lookup, which must already hold the groups. Rows whose group
 * is not found are skipped. Accepted substrates are stored by id, and only non-deprecated ones are
 * listed. The parent is kept as an id and not resolved here.
 */
package ch.elvinix.florapp.data.csv

import android.util.SparseArray

import ch.elvinix.florapp.domain.model.SpeciesGroup
import ch.elvinix.florapp.domain.model.SpeciesGroupId
import ch.elvinix.florapp.domain.model.Substrate
import ch.elvinix.florapp.domain.model.SubstrateId

import de.siegmar.fastcsv.reader.CsvReader

import java.io.InputStream
import java.io.InputStreamReader

class CsvSubstrateData
(
    stream: InputStream,
    language: String,
    getSpeciesGroup: (SpeciesGroupId) -> SpeciesGroup?,
)
{
    private val substrates = SparseArray<Substrate>()
    private val substratesList = ArrayList<Substrate>()

    init
    {
        InputStreamReader(stream, "UTF8").use { streamReader ->
            val csvReader = CsvReader
                .builder()
                .build(streamReader)

            csvReader.use { substrateData ->
                val header = substrateData.first()
                val id = header.fields.indexOf("id")
                val code = header.fields.indexOf("code")
                val group = header.fields.indexOf("group")
                val name = header.fields.indexOf(language)
                // For language "fr", the normalized name comes from column "frNormalized".
                val nameNormalized = header.fields.indexOf("${language}Normalized")
                val parent = header.fields.indexOf("parent")
                val wood = header.fields.indexOf("wood")
                val deprecated = header.fields.indexOf("deprecated")

                substrateData.forEach { row ->
                    val substrateGroup = getSpeciesGroup(SpeciesGroupId(row.getField(group)))
                    if (substrateGroup == null)
                    {
                        return@forEach
                    }

                    // A blank or non-numeric parent gives a null parent. Only "1" sets wood or
                    // deprecated.
                    val substrate = Substrate(
                        SubstrateId(row.getField(id).toInt()),
                        row.getField(code),
                        substrateGroup,
                        row.getField(name),
                        row.getField(nameNormalized),
                        row.getField(parent).toIntOrNull()?.let { SubstrateId(it) },
                        row.getField(wood) == "1",
                        row.getField(deprecated) == "1"
                    )

                    // A repeated id replaces the earlier substrate here.
                    substrates.put(substrate.id.value.toInt(), substrate)
                    // Deprecated substrates remain reachable through get but are left out of the
                    // list.
                    if (!substrate.deprecated)
                    {
                        substratesList.add(substrate)
                    }
                }
            }
        }
    }

    // Public interface
    operator fun get(id: SubstrateId): Substrate?
    {
        return substrates[id.value.toInt()]
    }

    val list: List<Substrate>
        get() = substratesList
}
