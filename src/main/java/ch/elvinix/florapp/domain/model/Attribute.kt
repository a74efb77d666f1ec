/*
 * Enumerates two attribute kinds, LOCATION and TIME.
 */
package ch.elvinix.florapp.domain.model

enum class Attribute {
    LOCATION,
    TIME
}
