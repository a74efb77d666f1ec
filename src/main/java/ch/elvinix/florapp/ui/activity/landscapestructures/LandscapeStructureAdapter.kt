/*
 * Binds rows of the landscape structure picker. Each row shows the structure's code in bold
 * followed by its name, or the undefined text for a null entry. The second text view of the shared
 * list_item layout is hidden once, when each wrapper is created.
 */
package ch.elvinix.florapp.ui.activity.landscapestructures

import android.graphics.Typeface
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.LandscapeStructure
import ch.elvinix.florapp.ui.common.adapter.ListAdapter
import ch.elvinix.florapp.ui.common.adapter.ListWrapper

class LandscapeStructureAdapter : ListAdapter<Any?>(R.layout.list_item) {

    override fun createWrapper(view: View): Wrapper {
        return Wrapper(view)
    }

    class Wrapper(view: View) : ListWrapper<Any?>(view) {

        private val nameView: TextView = view.findViewById(R.id.text)

        init {
            view.findViewById<View>(R.id.text2).visibility = View.GONE
        }

        override fun populate(o: Any?, isSelected: Boolean) {
            // The list is typed Any?, so a non-null item that is not a LandscapeStructure throws
            // ClassCastException here.
            populate(o as LandscapeStructure?, isSelected)
        }

        fun populate(landscapeStructure: LandscapeStructure?, isSelected: Boolean) {
            if (landscapeStructure != null) {
                val name = SpannableString(landscapeStructure.code + " " + landscapeStructure.name)
                // Bold covers only the code prefix. For example, code "A1" and name "Hedge" give
                // "A1 Hedge" with characters 0 to 2 in bold.
                name.setSpan(StyleSpan(Typeface.BOLD), 0, landscapeStructure.code.length, 0)
                nameView.text = name
            } else {
                nameView.setText(R.string.undefined)
            }
        }
    }
}
