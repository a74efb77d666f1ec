/*
 * Lists certainty levels with an id and a remoteId; fromId matches the id only. The four
 * rank-specific uncertain levels share remoteId 221 with UNCERTAIN, so a remoteId alone cannot
 * tell them apart.
 */
package ch.elvinix.florapp.domain.model

enum class Certainty(val id: Int, val remoteId: Int) {
    CERTAIN(220, 220),
    UNCERTAIN(221, 221),
    UNCERTAIN_GENUS(2211, 221),
    UNCERTAIN_SPECIES(2212, 221),
    UNCERTAIN_SUBSPECIES(2213, 221),
    UNCERTAIN_VARIETY(2214, 221);

    companion object {
        fun fromId(integer: Int?) : Certainty {
            return values().find { it.id == integer } ?: throw IllegalArgumentException("Identifier '$integer' cannot be converted to ${Certainty::class.simpleName} enumeration value")
        }
    }
}
