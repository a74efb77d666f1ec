/*
 * Declares storage of projects, listed per parent id (which may be null) and saved at a given
 * position.
 */
package ch.elvinix.florapp.domain.repository

import ch.elvinix.florapp.domain.model.Project
import ch.elvinix.florapp.domain.model.ProjectId

interface ProjectsRepository {
    fun projects(parentId : ProjectId?) : List<Project>

    fun project(id : ProjectId) : Project?

    fun saveProject(
        project : Project,
        position : Int)

    fun deleteAllProjects()
}
