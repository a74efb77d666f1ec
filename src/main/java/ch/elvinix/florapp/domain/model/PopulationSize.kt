/*
 * Maps population size codes to constants; fromCode throws IllegalArgumentException for null or
 * unknown codes.
 */
package ch.elvinix.florapp.domain.model

enum class PopulationSize(val id: String) {
    ONE("1"),
    TWO("2"),
    THREE("3"),
    FOUR("4"),
    FIVE("5"),
    MORE_THAN_FIVE(">5"),
    /**
     * This code uses an en dash, so "6-10" written with a hyphen does not match it.
     */
    SIX_TO_TEN("6–10"),
    MORE_THAN_TEN(">10");

    companion object {

        fun fromCode(code: String?): PopulationSize {
            return PopulationSize.values().firstOrNull { it.id == code } ?: throw IllegalArgumentException("Code '$code' cannot be converted to ${PopulationSize::class.simpleName} enumeration value")
        }

    }
}
