/*
 * Sort orders keyed by a short string code, and parsing of that code.
 */
package ch.elvinix.florapp.domain.model

enum class SortOrder(val code: String) {
    UNSORTED("unsorted"),
    BY_NAME("name"),
    BY_TIME("time"),
    BY_CERTAINTY("certainty"),
    BY_DOMINANCE("dominance"),
    BY_STRATUM("stratum"),
    BY_MATCH("match"),
    BY_YEAR_ASCENDING("yearAsc"),
    BY_YEAR_DESCENDING("yearDesc");

    companion object {

        /**
         * An unknown or null code returns fallbackValue, for example fromCode("foo", BY_NAME)
         * gives BY_NAME; only when fallbackValue is also null does it throw
         * IllegalArgumentException.
         */
        fun fromCode(code: String?, fallbackValue: SortOrder?): SortOrder {
            return values().firstOrNull { it.code == code } ?: fallbackValue ?: throw IllegalArgumentException("Code '$code' cannot be converted to ${SortOrder::class.simpleName} enumeration value")
        }

    }
}
