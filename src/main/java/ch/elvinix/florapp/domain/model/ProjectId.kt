package ch.elvinix.florapp.domain.model

/**
 * Also the type of Project.parentId.
 */
class ProjectId(value: Int) : BaseId<Int>(value)
