/*
 * Shows micro habitats as single list rows, each giving the code in bold followed by the name. A
 * null item shows the undefined string, which stands for picking no micro habitat.
 */
package ch.elvinix.florapp.ui.activity.microhabitats

import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.MicroHabitat
import ch.elvinix.florapp.ui.common.adapter.ListAdapter
import ch.elvinix.florapp.ui.common.adapter.ListWrapper

class MicroHabitatAdapter : ListAdapter<Any?>(R.layout.list_item) {

    override fun createWrapper(view: View): Wrapper {
        return Wrapper(view)
    }

    class Wrapper(view: View) : ListWrapper<Any?>(view) {
        private val nameView = view.findViewById<TextView>(R.id.text)

        init {
            // Only one line of text is used, so the second text view is hidden once per row view.
            view.findViewById<View>(R.id.text2).visibility = View.GONE
        }

        /**
         * The base adapter is typed Any? so that the list can hold a null entry, and here it is
         * cast back.
         */
        override fun populate(item: Any?, isSelected: Boolean) = populate(item as MicroHabitat?, isSelected)

        fun populate(habitat: MicroHabitat?, isSelected: Boolean) {
            habitat?.apply {
                // For example, code "A1" and name "Moss" give "A1 Moss", with the span 0..2 making
                // only "A1" bold.
                SpannableString("$code $name").also {
                    it.setSpan(StyleSpan(android.graphics.Typeface.BOLD), 0, code.length, 0)
                }.also {
                    nameView.text = it
                }
            } ?: nameView.setText(R.string.undefined)
        }

    }

}
