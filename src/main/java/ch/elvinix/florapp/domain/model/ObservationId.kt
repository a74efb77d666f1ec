/*
 * Wraps an integer observation identifier in its own BaseId subtype.
 */
package ch.elvinix.florapp.domain.model

class ObservationId(value: Int) : BaseId<Int>(value)
