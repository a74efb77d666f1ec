/*
 * Maps location sources to integer ids and back; a null or unknown id, such as 1002, throws
 * IllegalArgumentException.
 */
package ch.elvinix.florapp.domain.model

enum class LocationSource(val id: Int) {
    GPS(1001),
    MAP(1003);

    companion object {
        fun fromId(id: Int?): LocationSource {
            return values().singleOrNull { it.id == id }
                ?: throw IllegalArgumentException("Identifier '$id' cannot be converted to ${LocationSource::class.simpleName} enumeration value")
        }
    }
}
