/*
 * Read-only list row for a survey, with comparators for sorting by name or start time.
 */
package ch.elvinix.florapp.domain.model

import java.util.Date

class SurveySummary(
    val id: SurveyId?,
    val name: String?,
    val start: Date,
    val type: SurveyType?,
    val synchronized: Boolean,
    private val observationsSynchronized: Boolean
) {
    /**
     * True only when both the survey and its observations are synchronized.
     */
    val synchronizedWithObservations: Boolean
        get() = synchronized && observationsSynchronized

    companion object {
        // Sorted by name, then newest first
        @JvmStatic
        fun compareByName(summary: SurveySummary, other: SurveySummary): Int {
            // compareValues puts a null name before any non-null name. Equal names, including two
            // nulls, fall back to newest start first.
            val byName = compareValues(summary.name, other.name)
            if (byName == 0) {
                return -summary.start.compareTo(other.start)
            }
            return byName
        }

        // Newest first
        @JvmStatic
        fun compareByTime(summary: SurveySummary, other: SurveySummary): Int {
            return -summary.start.compareTo(other.start)
        }
    }
}
