package ch.elvinix.florapp.domain.model

/**
 * Also the type of the non-null Project.parentId.
 */
class ProjectId(value: Int) : BaseId<Int>(value)
