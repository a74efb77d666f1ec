/*
 * Chooses which phenology stages may be offered, per type: NONE offers only null, REDUCED offers
 * null, STERILE and FRUITING, and NORMAL offers null plus all eight stages in declaration order.
 */
package ch.elvinix.florapp.domain.model

enum class PhenologyType(private val code: String) {

    NONE("none"),

    NORMAL("normal"),

    REDUCED("reduced");

    private val noneValues = listOf<Phenology?>(null)
    private val normalValues = listOf<Phenology?>(null, Phenology.STERILE, Phenology.NOT_FLOWERING, Phenology.FLOWER_BUDS, Phenology.START_FLOWERING, Phenology.FULL_FLOWERING, Phenology.END_FLOWERING, Phenology.FRUITING, Phenology.WITHERING)
    private val reducedValues = listOf<Phenology?>(null, Phenology.STERILE, Phenology.FRUITING)

    /**
     * Returns the stored list for this constant, so the list order is the order the stages are
     * presented in.
     */
    fun phenologyValues(): List<Phenology?> = when (this) {
        NONE -> noneValues
        NORMAL -> normalValues
        REDUCED -> reducedValues
    }

    companion object

}
