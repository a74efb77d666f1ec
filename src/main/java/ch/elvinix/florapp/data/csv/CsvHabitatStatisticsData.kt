/*
 * Groups habitat statistics rows by species id. Each row names a habitat type id, which is
 * resolved through the caller's habitatTypeOf function. That lookup must therefore be ready before
 * this class is built. Rows whose type it cannot resolve are dropped. Lookups for a species with
 * no kept rows give an empty list.
 */
package ch.elvinix.florapp.data.csv

import ch.elvinix.florapp.domain.model.HabitatStatistics
import ch.elvinix.florapp.domain.model.HabitatType
import ch.elvinix.florapp.domain.model.HabitatTypeId
import ch.elvinix.florapp.domain.model.SpeciesId
import de.siegmar.fastcsv.reader.CsvReader
import java.io.InputStream
import java.io.InputStreamReader

class CsvHabitatStatisticsData(stream: InputStream, habitatTypeOf: (HabitatTypeId) -> HabitatType?) {

    /**
     * Each species maps to its statistics in file order.
     */
    private val habitatStatistics = HashMap<SpeciesId, ArrayList<HabitatStatistics>>()

    init {
        // Load statistics
        InputStreamReader(stream, "UTF8").use { isr ->
            CsvReader.builder().build(isr).use { reader ->
                val headerMap = reader.first().fields
                val speciesIndex = headerMap.indexOf("species")
                val habitatIndex = headerMap.indexOf("habitat")
                val dominantIndex = headerMap.indexOf("dominant")
                val characteristicIndex = headerMap.indexOf("characteristic")

                for (row in reader) {
                    // continue drops the row before its species id is even parsed.
                    val habitatType: HabitatType = habitatTypeOf(HabitatTypeId(row.getField(habitatIndex).toInt()))
                        ?: continue

                    // A flag is true only for the exact text "1"; "0", "true" or an empty cell all
                    // give false.
                    val statistics = HabitatStatistics(
                        habitatType,
                        row.getField(dominantIndex) == "1",
                        row.getField(characteristicIndex) == "1"
                    )

                    val speciesId = SpeciesId(row.getField(speciesIndex).toInt())

                    // The first kept row for a species creates its list, and later rows append to
                    // it.
                    if (speciesId in habitatStatistics) {
                        habitatStatistics[speciesId]!!.add(statistics)
                    } else {
                        habitatStatistics[speciesId] = arrayListOf(statistics)
                    }
                }
            }
        }
    }

    /**
     * Returns the stored list when there is one, otherwise a new empty list.
     */
    operator fun get(id: SpeciesId): List<HabitatStatistics> = habitatStatistics[id] ?: emptyList()

}
