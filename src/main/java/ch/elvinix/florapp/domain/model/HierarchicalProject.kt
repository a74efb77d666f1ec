package ch.elvinix.florapp.domain.model

/**
 * Hierarchical representation of a project.
 */
class HierarchicalProject(
        public val id: ProjectId,
        val name: String,
        val selectable: Boolean,
        children: List<HierarchicalProject>
) {

    /**
     * Only this class can replace the list.
     */
    public var children: List<HierarchicalProject> = children
        private set

}
