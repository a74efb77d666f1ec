/*
 * Maps numeric completeness identifiers to constants; fromId throws IllegalArgumentException for
 * null or unknown identifiers.
 */
package ch.elvinix.florapp.domain.model

enum class SpeciesCompleteness(val id: Int, private val code: String) {
    COMPLETE(2246, "A"),
    PARTIALLY_COMPLETE(2247, "B"),
    INCOMPLETE(2248, "C");

    companion object {

        fun fromId(id: Int?): SpeciesCompleteness {
            return values().firstOrNull { id != null && it.id == id } ?: throw IllegalArgumentException("Identifier '$id' cannot be converted to ${SpeciesCompleteness::class.simpleName} enumeration value")
        }

    }
}
