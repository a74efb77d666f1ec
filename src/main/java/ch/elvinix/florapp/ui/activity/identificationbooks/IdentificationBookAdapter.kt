package ch.elvinix.florapp.ui.activity.identificationbooks

import android.view.View
import ch.elvinix.florapp.R
import ch.elvinix.florapp.databinding.ListItemBinding
import ch.elvinix.florapp.domain.model.IdentificationBook
import ch.elvinix.florapp.ui.common.adapter.ListAdapter
import ch.elvinix.florapp.ui.common.adapter.ListWrapper

/**
 * List adapter for identification books.
 */
class IdentificationBookAdapter : ListAdapter<Any?>(R.layout.list_item) {

    /**
     * A new wrapper is built for each created item view.
     */
    override fun createWrapper(view: View) = Wrapper(view)

    /**
     * List item wrapper for identification books.
     */
    class Wrapper(view: View) : ListWrapper<Any?>(view) {

        private val binding = ListItemBinding.bind(view).also {
            // Only the book name is shown, so the second text line is hidden once, when the view
            // is bound.
            it.text2.visibility = View.GONE
        }

        override fun populate(item: Any?, odd: Boolean) {
            // Any item other than an IdentificationBook or null makes this cast throw.
            populate(item as IdentificationBook?, odd)
        }

        /**
         * Fills a list item with an identification book.
         *
         * @param item the identification book item, `null` representing the "undefined" item
         * @param odd `true` when the position is odd
         */
        fun populate(item: IdentificationBook?, odd: Boolean) {
            if (item != null) {
                binding.text.text = item.name
            } else {
                // A null item is the "undefined" entry, shown as the undefined label instead of a
                // name.
                binding.text.setText(R.string.undefined)
            }
        }
    }
}
