/*
 * Three states of synchronization: none, partial or full.
 */
package ch.elvinix.florapp.domain.model

enum class SynchronizationStatus {
    UNSYNCHRONIZED,
    PARTIALLY_SYNCHRONIZED,
    SYNCHRONIZED
}
