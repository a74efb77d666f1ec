/*
 * Maps numeric phenology identifiers to stage constants; fromId throws IllegalArgumentException
 * when the identifier is null or matches no constant.
 */
package ch.elvinix.florapp.domain.model

enum class Phenology(val id: Int) {
    STERILE(108),
    NOT_FLOWERING(109),
    FLOWER_BUDS(110),
    START_FLOWERING(111),
    FULL_FLOWERING(112),
    END_FLOWERING(113),
    FRUITING(114),
    WITHERING(115);

    companion object {

        fun fromId(id: Int?): Phenology {
            return Phenology.values().firstOrNull { id != null && it.id == id } ?: throw IllegalArgumentException("Identifier '$id' cannot be converted to ${Phenology::class.simpleName} enumeration value")
        }

    }

}
