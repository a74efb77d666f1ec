/*
 * Names the sets of abundance choices, each with a string code, and gives each set its own fixed,
 * ordered list of Abundance values.
 */
package ch.elvinix.florapp.domain.model

enum class AbundanceType(private val code: String) {

    NONE("none"),
    NORMAL("normal"),
    SPOROCARPS("sporocarps"),
    MISSION_REPORT("missionReport");

    /**
     * The when covers all four constants with no else branch, so adding a constant needs a new
     * branch here. Every list starts with null, so the "no abundance" entry always comes first,
     * and NONE offers only that entry.
     */
    val abundanceElements: List<Abundance?>
        get() = when (this) {
            NONE -> noneElements
            NORMAL -> normalElements
            SPOROCARPS -> sporocarpElements
            MISSION_REPORT -> missionReportElements
        }

    /**
     * The lists are built once in the companion and the same list instances are returned on every
     * access.
     */
    companion object {

        private val noneElements: List<Abundance?> = listOf(null)

        /**
         * Runs from FROM_1_TO_10 up to MORE_THAN_10000 and keeps MORE_THAN_250 between
         * FROM_101_TO_250 and FROM_251_TO_500.
         */
        private val normalElements: List<Abundance?> = listOf(
            null,
            Abundance.FROM_1_TO_10, Abundance.FROM_11_TO_25, Abundance.FROM_26_TO_50,
            Abundance.FROM_51_TO_100, Abundance.FROM_101_TO_250, Abundance.MORE_THAN_250,
            Abundance.FROM_251_TO_500, Abundance.FROM_501_TO_1000, Abundance.FROM_1001_TO_2500,
            Abundance.FROM_2501_TO_5000, Abundance.FROM_5001_TO_10000, Abundance.MORE_THAN_10000
        )

        private val sporocarpElements: List<Abundance?> = listOf(
            null,
            Abundance.ONE_SPOROCARP, Abundance.FROM_2_TO_5_SPOROCARPS,
            Abundance.FROM_6_TO_25_SPOROCARPS, Abundance.FROM_26_TO_100_SPOROCARPS,
            Abundance.MORE_THAN_100_SPOROCARPS
        )

        /**
         * Matches normalElements except that MORE_THAN_250 is left out, so FROM_101_TO_250 is
         * followed directly by FROM_251_TO_500.
         */
        private val missionReportElements: List<Abundance?> = listOf(
            null,
            Abundance.FROM_1_TO_10, Abundance.FROM_11_TO_25, Abundance.FROM_26_TO_50,
            Abundance.FROM_51_TO_100, Abundance.FROM_101_TO_250, Abundance.FROM_251_TO_500,
            Abundance.FROM_501_TO_1000, Abundance.FROM_1001_TO_2500, Abundance.FROM_2501_TO_5000,
            Abundance.FROM_5001_TO_10000, Abundance.MORE_THAN_10000
        )
    }
}
