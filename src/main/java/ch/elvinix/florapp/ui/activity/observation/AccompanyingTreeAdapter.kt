/*
 * Renders accompanying trees as list rows that show only the tree name. The second text view is
 * hidden once per wrapper. A null item is the picker's no-tree choice and shows the undefined
 * string.
 */
package ch.elvinix.florapp.ui.activity.observation

import android.view.View
import android.widget.TextView

import androidx.core.view.isVisible

import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.AccompanyingTree
import ch.elvinix.florapp.ui.common.adapter.ListAdapter
import ch.elvinix.florapp.ui.common.adapter.ListWrapper

class AccompanyingTreeAdapter : ListAdapter<AccompanyingTree?>(R.layout.list_item) {

    override fun createWrapper(view: View): Wrapper {
        return Wrapper(view)
    }

    class Wrapper(view: View) : ListWrapper<AccompanyingTree?>(view) {
        private val nameView = view.findViewById<TextView>(R.id.text)

        init {
            view.findViewById<View>(R.id.text2).isVisible = false
        }

        /**
         * The selected flag is not used, so a chosen row looks the same as any other.
         */
        override fun populate(tree: AccompanyingTree?, selected: Boolean) {
            if (tree != null) {
                nameView.text = tree.name
            } else {
                nameView.setText(R.string.undefined)
            }
        }
    }
}
