package ch.elvinix.florapp.domain.model

import java.io.Serializable

class AccompanyingTree(val id: AccompanyingTreeId, val name: String) : Serializable {
    override fun equals(other: Any?): Boolean {
        // Equality is based on the id only
        return other is AccompanyingTree && other.id == id
    }

    /**
     * Must stay consistent with equals, so the name never contributes to the hash.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }
}
