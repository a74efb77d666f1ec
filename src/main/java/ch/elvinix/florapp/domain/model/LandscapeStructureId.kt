/*
 * Wraps an Int as a typed landscape structure identifier built on BaseId.
 */
package ch.elvinix.florapp.domain.model

class LandscapeStructureId(value: Int) : BaseId<Int>(value)
