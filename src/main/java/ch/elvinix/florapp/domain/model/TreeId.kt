/*
 * Distinct Int-based id type for trees, built on BaseId.
 */
package ch.elvinix.florapp.domain.model

class TreeId(value: Int) : BaseId<Int>(value)
