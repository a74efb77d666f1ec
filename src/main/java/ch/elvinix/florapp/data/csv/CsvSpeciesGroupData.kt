/*
 * Reads species groups from a UTF-8 CSV stream in the constructor, storing them by their string id
 * for lookup and in a list in file order. The named reader consumes the header itself, so each
 * field is fetched by column name. The group name comes from the column named after the language.
 */
package ch.elvinix.florapp.data.csv

import ch.elvinix.florapp.domain.model.SpeciesGroup
import ch.elvinix.florapp.domain.model.SpeciesGroupId

import de.siegmar.fastcsv.reader.NamedCsvReader

import java.io.InputStream
import java.io.InputStreamReader

class CsvSpeciesGroupData(stream: InputStream, language: String)
{
    /**
     * A repeated id overwrites the earlier group here, while the list keeps both.
     */
    private val speciesGroups = HashMap<String, SpeciesGroup>()
    private val speciesGroupsList = ArrayList<SpeciesGroup>()

    init
    {
        InputStreamReader(stream, "UTF8").use { streamReader ->
            val csvReader = NamedCsvReader
                .builder()
                .build(streamReader)

            csvReader.use { groupData ->
                groupData.forEach { row ->
                    val speciesGroup = SpeciesGroup(
                        SpeciesGroupId(row.getField("id")),
                        row.getField(language)
                    )

                    speciesGroups[speciesGroup.id.value] = speciesGroup
                    speciesGroupsList.add(speciesGroup)
                }
            }
        }
    }

    // Public interface
    operator fun get(id: SpeciesGroupId): SpeciesGroup?
    {
        return speciesGroups[id.value]
    }

    val list: List<SpeciesGroup>
        get() = speciesGroupsList
}
