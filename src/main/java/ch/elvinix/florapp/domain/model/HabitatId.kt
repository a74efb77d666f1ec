/*
 * Wraps an Int as a typed habitat identifier built on BaseId.
 */
package ch.elvinix.florapp.domain.model

class HabitatId(value: Int) : BaseId<Int>(value)
