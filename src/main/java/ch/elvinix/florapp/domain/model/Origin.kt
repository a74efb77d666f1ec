package ch.elvinix.florapp.domain.model

/**
 * Origin of an observed plant. The id is stored in the database and sent as "introduced" when
 * the observation is uploaded.
 */
enum class Origin(val id: Int) {
    UNDEFINED(0),
    NATURAL(1),
    ADVENTITIOUS(2),
    CULTIVATED(3),
    SUBSPONTANEOUS(4),
    OFFICIAL_REINTRODUCTION(5),
    UNOFFICIAL_REINTRODUCTION(6),
    UNCLEAR(7);

    companion object {
        fun fromId(id: Int?): Origin {
            return values().find { it.id == id } ?: throw IllegalArgumentException("Identifier '$id' cannot be converted to ${Origin::class.simpleName} enumeration value")
        }
    }
}
