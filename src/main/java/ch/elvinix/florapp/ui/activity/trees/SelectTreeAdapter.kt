/*
 * Renders the rows of the tree picker as single-line items, showing a tree's name or the
 * "undefined" string for the null entry. Items are typed Any? to fit the generic base adapter, so
 * the wrapper casts each item back to Tree? before binding it.
 */
package ch.elvinix.florapp.ui.activity.trees

import android.view.View
import ch.elvinix.florapp.R
import ch.elvinix.florapp.databinding.ListItemBinding
import ch.elvinix.florapp.domain.model.Tree
import ch.elvinix.florapp.ui.common.adapter.ListAdapter
import ch.elvinix.florapp.ui.common.adapter.ListWrapper

class SelectTreeAdapter : ListAdapter<Any?>(R.layout.list_item) {
    override fun createWrapper(listItem: View): Wrapper {
        return Wrapper(listItem)
    }

    class Wrapper(listItem: View) : ListWrapper<Any?>(listItem) {
        private val binding = ListItemBinding.bind(listItem)

        init {
            binding.text2.visibility = View.GONE
        }

        override fun populate(item: Any?, isActive: Boolean) {
            // A non-null item that is not a Tree makes this cast throw.
            populate(item as Tree?, isActive)
        }

        fun populate(tree: Tree?, isActive: Boolean) {
            if (tree != null) {
                binding.text.text = tree.name
            } else {
                binding.text.setText(R.string.undefined)
            }
        }
    }
}
