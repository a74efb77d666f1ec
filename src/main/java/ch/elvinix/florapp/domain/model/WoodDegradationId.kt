/*
 * Distinct Int-based id type for wood degradation, built on BaseId.
 */
package ch.elvinix.florapp.domain.model

class WoodDegradationId(value: Int) : BaseId<Int>(value)
