package ch.elvinix.florapp.domain.model

/**
 * Id of a person (an observer), as given by the server's user info.
 */
class PersonId(value: Int) : BaseId<Int>(value)
