package ch.elvinix.florapp.domain.model

/** Station state. */
enum class StationState(
    /** Code. */
    val code: String
) {
    /** Station present. */
    STATION_PRESENT("station-present"),
    /** Station lost. */
    STATION_LOST("station-lost"),
    /** Station probably lost. */
    STATION_PROBABLY_LOST("station-probably-lost"),
    /** Unfavorable year. */
    UNFAVORABLE_YEAR("unfavorable-year"),
    /** Access impossible. */
    ACCESS_IMPOSSIBLE("access-impossible"),
    /** Unknown. */
    UNKNOWN("unknown");

    /**
     * Matching is exact and case-sensitive. An unlisted code throws IllegalArgumentException
     * instead of mapping to UNKNOWN.
     */
    companion object {
        /** Retrieves a station state from the specified code. */
        fun fromCode(code: String) = StationState.entries.find { it.code == code } ?:
        throw IllegalArgumentException("Code '$code' cannot be converted to ${StationState::class.simpleName} enumeration value")
    }
}
