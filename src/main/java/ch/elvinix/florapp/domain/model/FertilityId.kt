/*
 * Wraps an Int as a typed fertility identifier built on BaseId.
 */
package ch.elvinix.florapp.domain.model

class FertilityId(value: Int) : BaseId<Int>(value)
