package ch.elvinix.florapp.domain.repository

import ch.elvinix.florapp.domain.model.Project
import ch.elvinix.florapp.domain.model.ProjectId

interface ProjectsRepository {
    /**
     * Takes one nullable ProjectId despite the plural parameter name ids.
     */
    fun projects(ids : ProjectId?) : List<Project>

    fun project(id : ProjectId) : Project?

    fun saveProject(
        project : Project,
        pruneLog : Int)

    fun deleteAllProjects()
}
