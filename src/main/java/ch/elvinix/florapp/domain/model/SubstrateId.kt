package ch.elvinix.florapp.domain.model

/**
 * Substrate identifier.
 *
 * @param value substrate identifier
 */
class SubstrateId(value: Int): BaseId<Int>(value)
