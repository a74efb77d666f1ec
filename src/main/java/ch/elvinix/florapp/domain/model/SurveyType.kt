/*
 * Enumerates the kinds of record, each with a numeric id and a short code, and decides per kind
 * which Dominance and Vitality choices apply. fromId turns a stored id back into a constant. The
 * properties then pick one of the shared companion lists by kind, so every constant in one group
 * gets the same list instance. Every when here is exhaustive without else, so a new constant won't
 * compile until each property places it.
 */
package ch.elvinix.florapp.domain.model

enum class SurveyType(val id: Int, private val code: String) {
    OBSERVATION(921, "N"),
    BASIC_SPECIES_LIST(922, "L"),
    EXTENDED_SPECIES_LIST(923, "E"),
    PHYTOSOCIOLOGICAL_OBSERVATION(924, "C"),
    SYNUSIAL_PHYTOSOCIOLOGICAL_OBSERVATION(925, "S"),
    OTHER(926, "A"),
    CONTROL(1412, "F"),
    EVOLUTION(1413, "G"),
    BRAUN_BLANQUET(2218, "BB"),
    BRAUN_BLANQUET_PLUS(2219, "BB+"),
    COVER_PERCENT(2220, "PR"),
    COVER_PERCENT_EXTENDED(2221, "PR+"),
    COVER_PERCENT_ABSOLUTE(2245, "ABS");

    companion object {
        /**
         * Searches entries linearly by id, and a null identifier matches nothing, so it throws
         * just like an unknown id; for example, fromId(2218) returns BRAUN_BLANQUET and
         * fromId(null) throws IllegalArgumentException.
         */
        fun fromId(identifier: Int?): SurveyType = entries.firstOrNull { identifier != null && it.id == identifier }
            ?: throw IllegalArgumentException("Identifier '$identifier' cannot be converted to ${SurveyType::class.simpleName} enumeration value")

        /**
         * Each choice list begins with null, so index 0 is the unset entry and real values start
         * at 1; values run from the smallest cover class to the largest.
         */
        private val braunBlanquetDominanceValues = listOf<Dominance?>(
            null,
            Dominance.ONE_OR_FEW,
            Dominance.LESS_THAN_5_PERCENT_NOT_FREQUENT,
            Dominance.LESS_THAN_5_PERCENT_FREQUENT,
            Dominance.FROM_5_TO_25_PERCENT_ARBITRARY,
            Dominance.FROM_25_TO_50_PERCENT_ARBITRARY,
            Dominance.FROM_50_TO_75_PERCENT_ARBITRARY,
            Dominance.MORE_THAN_75_PERCENT_ARBITRARY
        )

        /**
         * Refines the plain list by adding a very frequent step under 5 percent and splitting 5 to
         * 25 percent into two classes, which gives ten entries counting null.
         */
        private val braunBlanquetPlusDominanceValues = listOf<Dominance?>(
            null,
            Dominance.ONE_OR_FEW,
            Dominance.LESS_THAN_5_PERCENT_NOT_FREQUENT,
            Dominance.LESS_THAN_5_PERCENT_FREQUENT,
            Dominance.LESS_THAN_5_PERCENT_VERY_FREQUENT,
            Dominance.FROM_5_TO_12_5_PERCENT_ARBITRARY,
            Dominance.FROM_12_5_TO_25_PERCENT_ARBITRARY,
            Dominance.FROM_25_TO_50_PERCENT_ARBITRARY,
            Dominance.FROM_50_TO_75_PERCENT_ARBITRARY,
            Dominance.MORE_THAN_75_PERCENT_ARBITRARY
        )

        /**
         * Holds the same entries in the same order as defaultDominanceValues, but as a separate
         * list.
         */
        private val coverPercentDominanceValues = listOf<Dominance?>(
            null,
            Dominance.LESS_THAN_5_PERCENT,
            Dominance.FROM_5_TO_10_PERCENT,
            Dominance.FROM_10_TO_25_PERCENT,
            Dominance.FROM_25_TO_50_PERCENT,
            Dominance.FROM_50_TO_75_PERCENT,
            Dominance.FROM_75_TO_100_PERCENT
        )

        private val coverPercentExtendedDominanceValues = listOf<Dominance?>(
            null,
            Dominance.LESS_THAN_POINT_ONE_PERCENT,
            Dominance.FROM_POINT_ONE_TO_1_PERCENT,
            Dominance.FROM_1_TO_5_PERCENT,
            Dominance.FROM_5_TO_15_PERCENT,
            Dominance.FROM_15_TO_25_PERCENT,
            Dominance.FROM_25_TO_50_PERCENT,
            Dominance.FROM_50_TO_75_PERCENT,
            Dominance.FROM_75_TO_100_PERCENT
        )

        private val defaultDominanceValues = listOf<Dominance?>(
            null,
            Dominance.LESS_THAN_5_PERCENT,
            Dominance.FROM_5_TO_10_PERCENT,
            Dominance.FROM_10_TO_25_PERCENT,
            Dominance.FROM_25_TO_50_PERCENT,
            Dominance.FROM_50_TO_75_PERCENT,
            Dominance.FROM_75_TO_100_PERCENT
        )

        /**
         * Both vitality lists hold three values after null; only OBSERVATION uses this one, as
         * vitalityValues shows.
         */
        private val normalVitalityValues = listOf<Vitality?>(null, Vitality.STRONG, Vitality.AVERAGE, Vitality.WEAK)

        private val surveyVitalityValues = listOf<Vitality?>(null, Vitality.VIGOROUS, Vitality.FEEBLE, Vitality.VERY_FEEBLE)
    }

    /**
     * True only for the five cover-scale kinds.
     */
    val isSurvey: Boolean
        get() = when (this) {
            BRAUN_BLANQUET, BRAUN_BLANQUET_PLUS, COVER_PERCENT, COVER_PERCENT_EXTENDED, COVER_PERCENT_ABSOLUTE -> true
            OBSERVATION, BASIC_SPECIES_LIST, EXTENDED_SPECIES_LIST, PHYTOSOCIOLOGICAL_OBSERVATION,
            SYNUSIAL_PHYTOSOCIOLOGICAL_OBSERVATION, OTHER, CONTROL, EVOLUTION -> false
        }

    val dominanceValues: List<Dominance?>
        get() = when (this) {
            BRAUN_BLANQUET -> braunBlanquetDominanceValues
            BRAUN_BLANQUET_PLUS -> braunBlanquetPlusDominanceValues
            COVER_PERCENT -> coverPercentDominanceValues
            COVER_PERCENT_EXTENDED -> coverPercentExtendedDominanceValues
            // COVER_PERCENT_ABSOLUTE counts as a survey in isSurvey, yet it has no scale of its
            // own and falls back to the default list.
            OBSERVATION, BASIC_SPECIES_LIST, EXTENDED_SPECIES_LIST, PHYTOSOCIOLOGICAL_OBSERVATION,
            SYNUSIAL_PHYTOSOCIOLOGICAL_OBSERVATION, OTHER, CONTROL, EVOLUTION,
            COVER_PERCENT_ABSOLUTE -> defaultDominanceValues
        }

    val vitalityValues: List<Vitality?>
        get() = when (this) {
            OBSERVATION -> normalVitalityValues
            BASIC_SPECIES_LIST, EXTENDED_SPECIES_LIST, PHYTOSOCIOLOGICAL_OBSERVATION,
            SYNUSIAL_PHYTOSOCIOLOGICAL_OBSERVATION, OTHER, CONTROL, EVOLUTION,
            BRAUN_BLANQUET, BRAUN_BLANQUET_PLUS, COVER_PERCENT, COVER_PERCENT_EXTENDED,
            COVER_PERCENT_ABSOLUTE -> surveyVitalityValues
        }

    /**
     * True only for the two Braun-Blanquet kinds, the only ones whose lists include ONE_OR_FEW and
     * the frequency steps.
     */
    val isDominanceCodeImportant: Boolean
        get() = (this == BRAUN_BLANQUET) || (this == BRAUN_BLANQUET_PLUS)

    /**
     * Splits the kinds the same way as vitalityValues: true exactly for the kinds that get
     * surveyVitalityValues.
     */
    val isVitalityCodeImportant: Boolean
        get() = this != OBSERVATION
}
