package ch.elvinix.florapp.domain.model

/**
 * Hierarchical representation of a project.
 */
class HierarchicalProject(
        public val id: ProjectId,
        val name: String,
        val selectable: Boolean,
        children: List<*>
) {

    /**
     * The elements are untyped, and only this class can replace the list.
     */
    public var children: List<*> = children
        private set

}
