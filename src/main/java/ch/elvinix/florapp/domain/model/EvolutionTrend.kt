/*
 * Names six evolution trends by string code, including UNKNOWN, and resolves a code back to its
 * constant through fromCode.
 */
package ch.elvinix.florapp.domain.model

enum class EvolutionTrend(public val code: String) {

    STRONG_DECREASE("strong-decrease"),
    DECREASE("decrease"),
    STABLE("stable"),
    INCREASE("increase"),
    STRONG_INCREASE("strong-increase"),
    UNKNOWN("unknown");

    companion object {
        /**
         * Matching is exact and case-sensitive, so "Stable" throws instead of returning STABLE.
         */
        fun fromCode(code: String) = entries.singleOrNull { it.code == code }
            ?: throw IllegalArgumentException("Code '$code' cannot be converted to ${EvolutionTrend::class.simpleName} enumeration value")
    }

}
