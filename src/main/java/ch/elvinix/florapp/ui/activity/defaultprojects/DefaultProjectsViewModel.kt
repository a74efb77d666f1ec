/*
 * Builds the rows of the default-projects screen from the domain service and writes new defaults
 * back to it. The list is rebuilt off the main thread and published through state in a fixed
 * order: the global default row, then one row per species group, then the surveys row. Every call
 * to setDefaultProject triggers a rebuild. Category identifies what a row controls and is
 * Parcelable so the activity can keep it across recreation.
 */
package ch.elvinix.florapp.ui.activity.defaultprojects

import android.app.Application
import android.os.Parcel
import android.os.Parcelable
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.domain.model.Project
import ch.elvinix.florapp.domain.model.SpeciesGroup
import ch.elvinix.florapp.ui.common.DisplayLogic
import ch.elvinix.florapp.util.extension.application
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.parcelize.Parcelize

class DefaultProjectsViewModel(application: Application) : AndroidViewModel(application) {
    class State(val projects: List<ProjectVM>)

    class ProjectVM(
        val categoryName: String,
        val projectName: String,
        val hierarchy: String?,
        val category: Category,
        val canEdit: Boolean
    )

    sealed class Category : Parcelable {
        class Group(val speciesGroup: SpeciesGroup) : Category() {
            override fun describeContents(): Int = 0
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeSerializable(speciesGroup)
            }

            companion object {
                @JvmField
                val CREATOR = object : Parcelable.Creator<Group> {
                    override fun createFromParcel(parcel: Parcel): Group {
                        val group = parcel.readSerializable() as SpeciesGroup
                        return Group(group)
                    }

                    override fun newArray(size: Int): Array<Group?> = arrayOfNulls(size)
                }
            }
        }

        @Parcelize
        object Surveys : Category()

        @Parcelize
        object Default : Category()
    }

    // State/Live Data

    private val _state = MutableLiveData<State>()
    val state: LiveData<State> = _state

    /**
     * Shown in the global default row when no default project is set. Group and survey rows show
     * the default text instead.
     */
    private val undefined = "—"

    init {
        // Seeding an empty list makes state.value non-null at once, before the background load
        // posts the real rows.
        _state.value = State(emptyList())
        refreshList()
    }

    // - Logic ----------------------------------------------------------------------------------

    fun setDefaultProject(category: Category, project: Project?) = DependencyProvider.domainService(application).let {
        // Runs on the caller's thread. The Default category is not editable, so that case changes
        // nothing, but the list is still rebuilt.
        when (category) {
            is Category.Group -> it.setDefaultProject(category.speciesGroup.id, project)
            is Category.Default -> Unit
            is Category.Surveys -> it.setDefaultSurveyProject(project)
        }
        refreshList()
    }

    private fun refreshList() {
        // Built on Dispatchers.Default and delivered with postValue, which hands the value to the
        // main thread. With three species groups there are five rows: index 0 is the default,
        // indexes 1 to 3 are the groups and index 4 is the surveys row. The activity's click index
        // relies on this order.
        viewModelScope.launch(Dispatchers.Default) {
            val projects = mutableListOf(defaultProjectItem())
            projects.addAll(projectItems())
            projects.add(defaultSurveyProjectItem())

            _state.postValue(State(projects))
        }
    }

    private fun defaultProjectItem(): ProjectVM {
        val defaultProject = DependencyProvider.domainService(application).defaultProject()
        return ProjectVM(
            application.getString(R.string.default_projects_default),
            defaultProject?.project?.name ?: undefined,
            projectHierarchy(defaultProject?.project),
            Category.Default,
            canEdit = false
        )
    }

    private fun projectItems(): List<ProjectVM> {
        val service = DependencyProvider.domainService(application)
        val defaultProjects = service.defaultProjects()

        // Rows follow the order of speciesGroups(). A group with no entry in defaultProjects shows
        // the default text and no hierarchy.
        return service.speciesGroups().map {
            ProjectVM(
                it.name,
                defaultProjects[it]?.project?.name
                    ?: application.getString(R.string.default_projects_default),
                projectHierarchy(defaultProjects[it]?.project),
                Category.Group(it),
                canEdit = true
            )
        }
    }

    private fun defaultSurveyProjectItem(): ProjectVM {
        val surveyProject = DependencyProvider.domainService(application).defaultSurveyProject()
        return ProjectVM(
            application.getString(R.string.default_projects_survey),
            surveyProject?.project?.name
                ?: application.getString(R.string.default_projects_default),
            projectHierarchy(surveyProject?.project),
            Category.Surveys,
            canEdit = true
        )
    }

    // - Helpers --------------------------------------------------------------------------------

    private fun projectHierarchy(project: Project?): String? =
        project?.let { DisplayLogic.projectsHierarchy(application, it, false) }
}
