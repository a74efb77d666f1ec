/*
 * Maps numeric taxonomic rank identifiers to constants and marks which ranks need occurrence
 * validation.
 */
package ch.elvinix.florapp.domain.model

enum class Rank(val id: Int) {
    REGNUM(2257),
    PHYLUM(2258),
    CLASS(2259),
    ORDER(2260),
    FAMILY(2261),
    GENUS(2262),
    SPECIES(2263),
    SECTION(2325),
    SUBSPECIES(696),
    VARIETY(697),
    FORM(694),
    GREX(695),
    CLADE(2323);

    /**
     * True for exactly six ranks, SPECIES, SECTION, SUBSPECIES, VARIETY, FORM and GREX; false for
     * REGNUM through GENUS and for CLADE.
     */
    val occurrenceValidationRequired: Boolean
        get() = (ordinal == SPECIES.ordinal) ||
                (ordinal == SECTION.ordinal) ||
                (ordinal == SUBSPECIES.ordinal) ||
                (ordinal == VARIETY.ordinal) ||
                (ordinal == FORM.ordinal) ||
                (ordinal == GREX.ordinal)

    companion object {

        // Null or unknown identifiers throw IllegalArgumentException.
        fun fromId(id: Int?): Rank {
            return values().firstOrNull { id != null && it.id == id } ?: throw IllegalArgumentException("Identifier '$id' cannot be converted to ${Rank::class.simpleName} enumeration value")
        }

    }

}
