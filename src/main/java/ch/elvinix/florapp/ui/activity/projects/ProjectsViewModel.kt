/*
 * Builds the display state for a projects screen, either the top level (when parentProject is
 * null) or the children of one project. Each build runs in a background coroutine: it reads
 * projects from the domain service, wraps each one in a ProjectVM, and posts a whole new State to
 * the LiveData. notifyProjectsUpdated starts the same rebuild. At the top level, a default-project
 * row leads the list and the subtitle shows the login status.
 */
package ch.elvinix.florapp.ui.activity.projects

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.domain.model.Project
import ch.elvinix.florapp.ui.common.DisplayLogic

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A null parentProject selects the top-level view; any other value lists that project's children.
 */
class ProjectsViewModel(
    application: Application,
    private val parentProject: Project?
) : AndroidViewModel(application) {

    private val _state = MutableLiveData<State>()
    val state: LiveData<State> = _state
    private val context: Application
        get() = getApplication()

    class State(
        val title: String?,
        val subtitle: String?,
        val hierarchy: String?,
        val canUpdate: Boolean,
        val projects: List<ProjectVM>
    )

    class ProjectVM(
        val name: String?,
        val description: String?,
        val clickable: Boolean,
        val selectable: Boolean,
        val project: Project?
    )

    init {
        // A placeholder state gives observers a value at once, before the background build posts
        // the real one.
        _state.value = State(
            "",
            null,
            null,
            false,
            emptyList()
        )
        refreshList()
    }

    fun notifyProjectsUpdated() {
        refreshList()
    }

    private fun refreshList() {
        // Service queries and string lookups inside this block all run off the main thread.
        viewModelScope.launch(context = Dispatchers.Default) {
            val projects = ArrayList<ProjectVM>()

            // The default-project row exists only at the top level, and it is always first.
            if (parentProject == null) {
                projects.add(defaultProjectItem())
            }
            projects.addAll(projectItems())

            // postValue is needed because setValue may not be called from a background dispatcher;
            // canUpdate is true only at the top level.
            _state.postValue(
                State(
                    activityTitle(),
                    activitySubTitle(),
                    projectHierarchy(),
                    parentProject == null,
                    projects
                )
            )
        }
    }

    private fun activityTitle(): String {
        return context.getString(
            R.string.projects_title
        )
    }

    private fun activitySubTitle(): String? {
        return if (parentProject == null) {
            loggedInUser()
        } else {
            null
        }
    }

    private fun defaultProjectItem(): ProjectVM {
        val service = DependencyProvider.domainService(context)
        val defaultProject = service.defaultProject()
        // The row shows the default project's name as its description; it opens nothing but can be
        // selected, and its project is null when the service returns no default.
        return ProjectVM(
            context.getString(
                R.string.projects_default
            ),
            defaultProject?.project?.name,
            false,
            true,
            defaultProject?.project
        )
    }

    private fun projectItems(): List<ProjectVM> {
        val service = DependencyProvider.domainService(context)
        // Counting children costs one extra service.projects call for each listed project.
        return service.projects(parentProject?.id)
            .map { project ->
                val childCount = service.projects(project.id).size
                // A project with 0 children gets no description, 1 gets the singular text, and any
                // larger count, such as 3, is formatted into the plural text; only projects with
                // children are clickable.
                ProjectVM(
                    project.name,
                    when (childCount) {
                        0 -> null
                        1 -> context.getString(
                            R.string.projects_one_project
                        )
                        else -> context.getString(
                            R.string.projects_many_projects,
                            childCount
                        )
                    },
                    childCount > 0,
                    project.selectable,
                    project
                )
            }
    }

    private fun projectHierarchy(): String? {
        if (parentProject != null) {
            // The breadcrumb text includes the parent project itself.
            return DisplayLogic.projectsHierarchy(context, parentProject, includeCurrentProject = true)
        }
        return null
    }

    private fun loggedInUser(): String {
        val userManager = DependencyProvider.userManager(context)
        val user = userManager.userInfo
        // The user counts as logged in only if authenticated and userInfo is non-null; otherwise
        // the not-logged-in text is shown.
        return if (userManager.isAuthenticated && (user != null)) {
            context.getString(
                R.string.projects_logged_in,
                user.username
            )
        } else {
            context.getString(
                R.string.projects_not_logged_in
            )
        }
    }
}
