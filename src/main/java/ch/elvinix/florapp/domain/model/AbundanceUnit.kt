/*
 * Lists abundance counting units with fixed integer ids; fromId returns the matching constant and
 * throws IllegalArgumentException for a null or unknown id.
 */
package ch.elvinix.florapp.domain.model

enum class AbundanceUnit(val id: Int) {
    INDIVIDUALS(942),
    TUFTS_CUSHIONS(943),
    SPROUTS(944),
    LEAVES(945),
    INFLORESCENCES(946),
    AREA(947);

    companion object {
        fun fromId(integer: Int?) : AbundanceUnit {
            return values().find { it.id == integer } ?: throw IllegalArgumentException("Identifier '$integer' cannot be converted to ${AbundanceUnit::class.simpleName} enumeration value")
        }
    }
}
