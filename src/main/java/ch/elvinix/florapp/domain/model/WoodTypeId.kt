/*
 * Distinct Int-based id type for wood types, built on BaseId.
 */
package ch.elvinix.florapp.domain.model

class WoodTypeId(value: Int) : BaseId<Int>(value)
