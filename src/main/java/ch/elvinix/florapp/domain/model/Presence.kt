/*
 * Maps numeric presence identifiers to constants; fromId throws IllegalArgumentException when the
 * identifier is null or unknown.
 */
package ch.elvinix.florapp.domain.model

enum class Presence(val id: Int) {
    EXISTING(681),
    EXTINCT(685),
    NOTFOUND(682),
    NOTFOUND_PRESENCE_LIKELY(683),
    NOTFOUND_PRESENCE_UNLIKELY(684),
    INACCESSIBLE(686);

    companion object {

        fun fromId(id: Int?): Presence {
            return Presence.values().firstOrNull { id != null && it.id == id } ?: throw IllegalArgumentException("Identifier '$id' cannot be converted to ${Presence::class.simpleName} enumeration value")
        }

    }

}
