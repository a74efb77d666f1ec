package ch.elvinix.florapp.domain.model

/**
 * ID of MicroHabitat.
 */
class MicroHabitatId(value: Int): BaseId<Int>(value)
