/*
 * Int-valued identifier of a soil type, wrapping BaseId.
 */
package ch.elvinix.florapp.domain.model

class SoilTypeId(value: Int) : BaseId<Int>(value)
