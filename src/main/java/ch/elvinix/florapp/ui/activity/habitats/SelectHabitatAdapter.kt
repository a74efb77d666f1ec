/*
 * Renders habitats as rows for the selection list, with the code in bold ahead of the name and the
 * description on a second line. The adapter only creates one Wrapper per inflated list_item view,
 * and that Wrapper fills its row from an item.
 */
package ch.elvinix.florapp.ui.activity.habitats

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.View
import ch.elvinix.florapp.R
import ch.elvinix.florapp.databinding.ListItemBinding
import ch.elvinix.florapp.domain.model.Habitat
import ch.elvinix.florapp.ui.common.adapter.ListAdapter
import ch.elvinix.florapp.ui.common.adapter.ListWrapper

class SelectHabitatAdapter : ListAdapter<Any?>(R.layout.list_item) {

    override fun createWrapper(view: View) = Wrapper(view)

    class Wrapper(view: View) : ListWrapper<Any?>(view) {

        private val binding = ListItemBinding.bind(view)

        // Items are typed Any?, so each is cast to Habitat? here; a null item becomes the
        // "undefined" row.
        override fun populate(obj: Any?, canTraverse: Boolean) {
            populate(obj as Habitat?, canTraverse)
        }

        fun populate(habitat: Habitat?, canTraverse: Boolean) {
            if (habitat != null) {
                binding.text.text = SpannableStringBuilder("${habitat.code} ${habitat.name}").apply {
                    // Only the code is bold: for code "A1" and name "Moor" the text is "A1 Moor",
                    // and the span covers indices 0 to 2.
                    setSpan(StyleSpan(Typeface.BOLD), 0, habitat.code.length, 0)
                }
                binding.text2.text = habitat.description
                // The second line collapses when there is no description.
                binding.text2.visibility = if (habitat.description != null) View.VISIBLE else View.GONE
            } else {
                binding.text.setText(R.string.undefined)
                binding.text2.visibility = View.GONE
            }
        }

    }

}
