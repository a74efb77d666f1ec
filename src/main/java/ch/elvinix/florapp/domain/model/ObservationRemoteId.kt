package ch.elvinix.florapp.domain.model

/**
 * A separate BaseId subtype for remote observation integer identifiers.
 */
class ObservationRemoteId(value: Int) : BaseId<Int>(value)
