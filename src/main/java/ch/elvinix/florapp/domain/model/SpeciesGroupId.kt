package ch.elvinix.florapp.domain.model

/**
 * Species group identifier.
 *
 * @param value species group identifier
 */
class SpeciesGroupId(value: String): BaseId<String>(value)
