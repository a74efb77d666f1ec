/*
 * Vitality constants with an id and a display code; fromId throws on null or unknown ids. The two
 * sets of three share codes pairwise, so a code alone doesn't identify a constant.
 */
package ch.elvinix.florapp.domain.model

enum class Vitality(val id: Int, val code: String) {
    STRONG(186, "*"),
    AVERAGE(184, "\u00b0"),
    WEAK(185, "\u00b0\u00b0"),
    VIGOROUS(2213, "*"),
    FEEBLE(2211, "\u00b0"),
    VERY_FEEBLE(2212, "\u00b0\u00b0");

    companion object {
        fun fromId(identifier: Int?): Vitality = entries.firstOrNull { identifier != null && it.id == identifier }
            ?: throw IllegalArgumentException("Identifier '$identifier' cannot be converted to ${Vitality::class.simpleName} enumeration value")
    }
}
