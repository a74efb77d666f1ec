/*
 * Sorts occurrence records into consecutive year bands, each an inclusive IntRange counted back
 * from the current calendar year, plus two undated categories with no range; toString turns each
 * band into its short display label.
 */
package ch.elvinix.florapp.ui.activity.sectoroccurrences

import java.util.Calendar

enum class YearFilter {
    LAST_FIVE_YEARS,
    PENULTIMATE_FIVE_YEARS,
    PENULTIMATE_TEN_YEARS,
    UNTIL_TWENTY_YEARS_AGO,
    FROM_1967_UNTIL_1982,
    BEFORE_1967,
    UNKNOWN_BUT_PROBABLE,
    UNKNOWN_BUT_POSSIBLE;

    /**
     * Recomputed on every access from the device calendar; with current year Y the bands Y-4..Y,
     * Y-9..Y-5, Y-19..Y-10, 1983..Y-20, 1967..1982 and 0..1966 follow each other without gaps or
     * overlap.
     */
    val yearRange: IntRange?
        get() {
            val currentYear = Calendar.getInstance().get(Calendar.YEAR)
            return when (this) {
                LAST_FIVE_YEARS -> currentYear - 4..currentYear
                PENULTIMATE_FIVE_YEARS -> currentYear - 9..currentYear - 5
                PENULTIMATE_TEN_YEARS -> currentYear - 19..currentYear - 10
                UNTIL_TWENTY_YEARS_AGO -> 1983..currentYear - 20
                FROM_1967_UNTIL_1982 -> 1967..1982
                BEFORE_1967 -> 0..1966
                UNKNOWN_BUT_PROBABLE, UNKNOWN_BUT_POSSIBLE -> null
            }
        }

    override fun toString(): String {
        val range = yearRange
        // BEFORE_1967 starts at 0, so it skips the span text and gets the "< 1967" label instead.
        return if (range != null && range.first != 0) {
            "${range.first}–${range.last}"
        } else {
            when (this) {
                LAST_FIVE_YEARS, PENULTIMATE_FIVE_YEARS, PENULTIMATE_TEN_YEARS, UNTIL_TWENTY_YEARS_AGO, FROM_1967_UNTIL_1982 -> ""
                BEFORE_1967 -> "< 1967"
                UNKNOWN_BUT_PROBABLE -> "**"
                UNKNOWN_BUT_POSSIBLE -> "*"
            }
        }
    }
}
