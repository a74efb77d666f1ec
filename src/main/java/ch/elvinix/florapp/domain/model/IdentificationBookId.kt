/*
 * Wraps an Int as a typed identification book identifier built on BaseId.
 */
package ch.elvinix.florapp.domain.model

class IdentificationBookId(value: Int) : BaseId<Int>(value)
