/*
 * Int-valued identifier of a reference, wrapping BaseId.
 */
package ch.elvinix.florapp.domain.model

class ReferenceId(value: Int) : BaseId<Int>(value)
