/*
 * Ties three cover quality levels to numeric identifiers and letter codes; fromId returns the
 * matching constant and throws IllegalArgumentException for null or unknown identifiers.
 */
package ch.elvinix.florapp.domain.model

enum class CoverQuality(public val id: Int, private val code: String) {

    GOOD(2249, "A"),
    MEDIUM(2250, "B"),
    BAD(2251, "C");

    companion object {
        fun fromId(id: Int?) = entries.singleOrNull { it.id == id }
            ?: throw IllegalArgumentException("Identifier '$id' cannot be converted to ${CoverQuality::class.simpleName} enumeration value")
    }

}
