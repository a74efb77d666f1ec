/*
 * Maps precision units to short codes and back.
 */
package ch.elvinix.florapp.domain.model

enum class LocationPrecision(val code: String) {
    METER("m"),
    DECIMETER("dm");

    companion object {
        fun fromCode(code: String?, default: LocationPrecision?): LocationPrecision {
            // Unknown or null codes fall back to default, and fromCode("cm", null) throws.
            return values().singleOrNull { it.code == code } ?: default
            ?: throw IllegalArgumentException("Code '$code' cannot be converted to ${LocationPrecision::class.simpleName} enumeration value")
        }
    }
}
