/*
 * Wraps an Int as a typed habitat type identifier built on BaseId.
 */
package ch.elvinix.florapp.domain.model

class HabitatTypeId(value: Int) : BaseId<Int>(value)
