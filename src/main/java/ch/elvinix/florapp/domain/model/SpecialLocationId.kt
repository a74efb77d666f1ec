/*
 * Int-valued identifier of a special location, wrapping BaseId.
 */
package ch.elvinix.florapp.domain.model

class SpecialLocationId(value: Int) : BaseId<Int>(value)
