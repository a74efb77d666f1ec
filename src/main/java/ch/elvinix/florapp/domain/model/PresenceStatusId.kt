/*
 * String-valued identifier of a presence status, wrapping BaseId.
 */
package ch.elvinix.florapp.domain.model

class PresenceStatusId(value: String) : BaseId<String>(value)
