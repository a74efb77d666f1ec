package ch.elvinix.florapp.domain.model

/** Specimen. */
enum class Specimen(
    /** Specimen identifier. */
    val id: Int) {
    /** No specimen. */
    NONE(0),
    /** Picture. */
    PICTURE(833),
    /** Herbarium record. */
    HERBARIUM_RECORD(832),
    /** Both picture and herbarium record. */
    PICTURE_AND_HERBARIUM_RECORD(834);

    /**
     * A null or unlisted id throws rather than returning NONE. Lookup is by id, not ordinal,
     * because the ids are not sequential.
     */
    companion object {
        /** Retrieves a specimen from the specified identifier. */
        fun fromId(id: Int?) = Specimen.entries.find { id != null && it.id == id } ?:
        throw IllegalArgumentException("Identifier '$id' cannot be converted to ${Specimen::class.simpleName} enumeration value")
    }
}
