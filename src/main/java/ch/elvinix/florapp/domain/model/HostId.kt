/*
 * Wraps an Int as a typed host identifier built on BaseId.
 */
package ch.elvinix.florapp.domain.model

class HostId(value: Int) : BaseId<Int>(value)
