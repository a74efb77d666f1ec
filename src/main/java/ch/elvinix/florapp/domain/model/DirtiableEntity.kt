/*
 * Serializable base class that keeps a dirty flag, which only subclasses can set and resetDirty
 * clears.
 */
package ch.elvinix.florapp.domain.model

import java.io.Serializable

abstract class DirtiableEntity : Serializable {

    public open var dirty: Boolean = false
        protected set

    open fun resetDirty() {
        this.dirty = false
    }

}
