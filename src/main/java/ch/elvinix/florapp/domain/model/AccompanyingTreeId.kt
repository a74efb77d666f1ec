/*
 * Typed integer identifier for accompanying trees, with equality taken from BaseId.
 */
package ch.elvinix.florapp.domain.model

class AccompanyingTreeId(value: Int) : BaseId<Int>(value)
