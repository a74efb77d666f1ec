package ch.elvinix.florapp.domain.model

/**
 * Species identifier.
 *
 * @param value species identifier
 */
class SpeciesId(value: Int): BaseId<Int>(value)
