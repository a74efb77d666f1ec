/*
 * A picture identified by a code, whose remote id and sync flag raise the inherited dirty flag
 * when they change; equality and hashing use only the code.
 */
package ch.elvinix.florapp.domain.model

import java.io.Serializable
import java.util.UUID

class Picture(
    val code: String,
    remoteId: PictureRemoteId?,
    isSynchronized: Boolean
) : DirtiableEntity(), Serializable {

    /**
     * Generates the code as a random UUID with dashes removed, giving 32 hex characters, with no
     * remote id and not yet synchronized.
     */
    constructor() : this(UUID.randomUUID().toString().replace("-", ""), null, false)

    var remoteId: PictureRemoteId? = remoteId
        set(value) {
            // Assigning the same value leaves dirty unchanged, so only real changes mark the
            // picture.
            if (field != value) {
                dirty = true
                field = value
            }
        }

    var isSynchronized: Boolean = isSynchronized
        set(value) {
            if (field != value) {
                dirty = true
                field = value
            }
        }

    override fun equals(other: Any?): Boolean {
        return other is Picture && other.code == code
    }

    override fun hashCode() = code.hashCode()

}
