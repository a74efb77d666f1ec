package ch.elvinix.florapp.domain.model

/** Stratum. */
enum class Stratum(val id: Int) {
    /** Tree layer. */
    TREE_LAYER(2228),
    /** Shrub layer. */
    SHRUB_LAYER(2229),
    /** Herbaceous layer. */
    HERBACEOUS_LAYER(2230),
    /** Moss layer. */
    MOSS_LAYER(2231);

    /**
     * A null or unlisted id throws IllegalArgumentException, and no default layer is returned.
     */
    companion object {
        /** Retrieves a stratum from the specified identifier. */
        fun fromId(id: Int?) = Stratum.entries.find { id != null && it.id == id } ?:
        throw IllegalArgumentException("Identifier '$id' cannot be converted to ${Stratum::class.simpleName} enumeration value")
    }
}
