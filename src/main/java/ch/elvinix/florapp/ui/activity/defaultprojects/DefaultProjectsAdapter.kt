/*
 * Binds each view-model row to a default_project_item view: category, project name and an optional
 * hierarchy line that is hidden when null.
 */
package ch.elvinix.florapp.ui.activity.defaultprojects

import android.view.View
import ch.elvinix.florapp.R
import ch.elvinix.florapp.databinding.DefaultProjectItemBinding
import ch.elvinix.florapp.ui.common.adapter.BaseAdapter

class DefaultProjectsAdapter : BaseAdapter<DefaultProjectsAdapter.Wrapper, DefaultProjectsViewModel.ProjectVM>(
    layoutId = R.layout.default_project_item
) {
    override fun populate(wrapper: Wrapper, vm: DefaultProjectsViewModel.ProjectVM) {
        wrapper.populate(vm)
    }

    override fun createWrapper(view: View): Wrapper =
        Wrapper(view)

    inner class Wrapper(view: View) {
        private val binding = DefaultProjectItemBinding.bind(view)

        fun populate(vm: DefaultProjectsViewModel.ProjectVM) = with(binding) {
            category.text = vm.categoryName
            project.text = vm.projectName
            hierarchy.text = vm.hierarchy
            hierarchy.visibility = if (vm.hierarchy != null) View.VISIBLE else View.GONE
            // A clickable row view consumes its own touches, so rows that cannot be edited never
            // reach the list's item-click listener. Editable rows stay non-clickable and let the
            // list handle the tap.
            root.isClickable = !vm.canEdit
        }
    }
}
