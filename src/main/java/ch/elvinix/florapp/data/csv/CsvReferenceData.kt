/*
 * Loads references from a CSV stream, resolving each row's species group through the supplied
 * lookup function, so species group data must already be available at construction. Kept rows are
 * stored in a SparseArray by integer id and in a file-ordered list.
 */
package ch.elvinix.florapp.data.csv

import android.util.SparseArray
import ch.elvinix.florapp.domain.model.Reference
import ch.elvinix.florapp.domain.model.ReferenceId
import ch.elvinix.florapp.domain.model.SpeciesGroup
import ch.elvinix.florapp.domain.model.SpeciesGroupId
import ch.elvinix.florapp.domain.model.SpeciesId
import de.siegmar.fastcsv.reader.NamedCsvReader
import java.io.InputStream
import java.io.InputStreamReader

class CsvReferenceData(
    stream: InputStream,
    language: String,
    getSpeciesGroupById:(id: SpeciesGroupId) -> SpeciesGroup?
) {
    private val references = SparseArray<Reference>()
    private val referencesList = mutableListOf<Reference>()

    init {
        InputStreamReader(stream, "UTF8").use { streamReader ->
            NamedCsvReader.builder().build(streamReader).use { csvReader ->
                for (row in csvReader) {
                    val speciesGroup = getSpeciesGroupById(SpeciesGroupId(row.getField("speciesGroup")))
                    // Rows whose species group is unknown to the lookup are skipped silently and
                    // appear in neither get nor list.
                    if (speciesGroup != null) {
                        // default is true only for the exact text "1"; "0", an empty cell or
                        // "true" all give false.
                        val reference = Reference(
                            id = ReferenceId(row.getField("id").toInt()),
                            name = row.getField(language),
                            speciesGroup = speciesGroup,
                            rootSpecies = SpeciesId(row.getField("rootSpecies").toInt()),
                            default = row.getField("default") == "1"
                        )
                        references.put(reference.id.value, reference)
                        referencesList += reference
                    }
                }
            }
        }
    }

    operator fun get(id: ReferenceId): Reference? = references[id.value]

    val list get() = referencesList
}
