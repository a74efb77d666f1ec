/*
 * Maps four evolution states to numeric identifiers; fromId returns the matching constant or
 * throws IllegalArgumentException for null or unknown identifiers.
 */
package ch.elvinix.florapp.domain.model

enum class Evolution(public val id: Int) {

    EXTINCT(555),
    DECREASING(554),
    STABLE(553),
    INCREASING(1424);

    companion object {
        fun fromId(id: Int?) = entries.singleOrNull { it.id == id }
            ?: throw IllegalArgumentException("Identifier '$id' cannot be converted to ${Evolution::class.simpleName} enumeration value")
    }

}
