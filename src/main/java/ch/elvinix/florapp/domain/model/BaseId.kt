/*
 * Wraps a typed identifier value. Equality compares only the wrapped value, so instances of
 * different subclasses that hold equal values count as equal.
 */
package ch.elvinix.florapp.domain.model

import java.io.Serializable

abstract class BaseId<T>(val value: T) : Serializable {
    override fun equals(other: Any?): Boolean {
        return other is BaseId<*> && other.value == value
    }

    override fun hashCode(): Int {
        // A null value hashes to 0.
        return value?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "$value"
    }
}
