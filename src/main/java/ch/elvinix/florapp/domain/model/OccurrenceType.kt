package ch.elvinix.florapp.domain.model

/**
 * Kind of an occurrence record of the occurrences file: confirmed (with the year last observed),
 * or unknown but probable or possible.
 */
enum class OccurrenceType(val id: Int) {
    CONFIRMED(1),
    UNKNOWN_BUT_PROBABLE(2),
    UNKNOWN_BUT_POSSIBLE(3);

    companion object {
        fun fromId(id: Int): OccurrenceType {
            return values().find { it.id == id } ?: throw IllegalArgumentException("Identifier '$id' cannot be converted to ${OccurrenceType::class.simpleName} enumeration value")
        }
    }
}
