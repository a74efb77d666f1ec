/*
 * ProjectsAdapter binds each ProjectVM to a row through the generic BaseAdapter, which creates the
 * Wrapper and calls populate. Each Wrapper remembers the project of the last model it bound. Its
 * select button therefore reports the project the row shows now, even after recycling.
 */
package ch.elvinix.florapp.ui.activity.projects

import android.view.View
import androidx.core.view.isVisible
import ch.elvinix.florapp.R
import ch.elvinix.florapp.databinding.ProjectsListItemBinding
import ch.elvinix.florapp.domain.model.Project
import ch.elvinix.florapp.ui.activity.projects.ProjectsViewModel.ProjectVM
import ch.elvinix.florapp.ui.common.adapter.BaseAdapter

class ProjectsAdapter(private val onSelect: (Project?) -> Unit) :
    BaseAdapter<ProjectsAdapter.Wrapper, ProjectVM>(R.layout.projects_list_item) {

    override fun createWrapper(view: View): Wrapper {
        return Wrapper(view)
    }

    override fun populate(wrapper: Wrapper, vm: ProjectVM) {
        wrapper.populate(vm)
    }

    inner class Wrapper(view: View) {

        private val binding: ProjectsListItemBinding
        private var project: Project? = null

        init {
            binding = ProjectsListItemBinding.bind(view)

            // The listener is set once. It reads the project field when clicked, so rebinding a
            // recycled row changes what it reports.
            binding.select.setOnClickListener { onSelect(project) }
        }

        fun populate(vm: ProjectVM) {
            project = vm.project

            binding.name.text = vm.name
            binding.description.isVisible = vm.description != null
            binding.description.text = vm.description
            binding.chevron.isVisible = vm.clickable
            binding.select.isVisible = vm.selectable
            // Rows that are not clickable get a clickable root, which takes the touch so that the
            // list's item click does not open a child list.
            binding.root.isClickable = !vm.clickable
        }
    }
}
