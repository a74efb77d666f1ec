/*
 * Pairs a species with its occurrence type and optional last-observed year, and supplies
 * comparators that sort by species name or by year. Ties in the year comparators are broken by
 * species name.
 */
package ch.elvinix.florapp.domain.model

import java.io.Serializable

class Occurrence(val species: Species, val type: OccurrenceType, val lastObserved: Int?) : Serializable {
    companion object {
        val compareByName = compareBy<Occurrence> { it.species.name }
        /**
         * A missing year falls back to the type's pseudo-year, so dated entries come before
         * undated ones. For example, 1990 sorts before a probable entry (10000), which sorts
         * before a possible one (20000).
         */
        val compareByYearAscending =
            Comparator<Occurrence> { a, b ->
                compareBy<Occurrence> { it.lastObserved ?: typePseudoYear(it.type) }.then(compareByName).compare(
                    a,
                    b
                )
            }

        // Known years are negated so the newest comes first, while occurrences without a year stay at the end
        val compareByYearDescending =
            Comparator<Occurrence> { a, b ->
                compareBy<Occurrence> {
                    it.lastObserved?.let { year -> -year } ?: typePseudoYear(it.type)
                }.then(compareByName).compare(
                    a,
                    b
                )
            }

        /**
         * These pseudo-years lie far above real years and sort undated occurrences in order:
         * probable, then possible, then every other type.
         */
        private fun typePseudoYear(type: OccurrenceType): Int {
            return when (type) {
                OccurrenceType.UNKNOWN_BUT_PROBABLE -> 10000
                OccurrenceType.UNKNOWN_BUT_POSSIBLE -> 20000
                else -> {
                    30000
                }
            }
        }
    }
}
