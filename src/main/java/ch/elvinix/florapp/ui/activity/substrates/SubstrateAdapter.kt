/*
 * Draws the rows of the substrate picker, with each substrate's code in bold followed by its name
 * and a null item shown as the "undefined" text. The adapter is typed Any? so the activity can put
 * a leading null entry in the list, and the wrapper casts each item back to Substrate?.
 */
package ch.elvinix.florapp.ui.activity.substrates

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView

import androidx.core.view.isGone

import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.Substrate
import ch.elvinix.florapp.ui.common.adapter.ListAdapter
import ch.elvinix.florapp.ui.common.adapter.ListWrapper

class SubstrateAdapter : ListAdapter<Any?>(R.layout.list_item) {

    override fun createWrapper(view: View): Wrapper {
        return Wrapper(view)
    }

    class Wrapper(view: View) : ListWrapper<Any?>(view) {
        private val nameView: TextView

        init {
            nameView = view.findViewById(R.id.text)
            // The layout's second text line is not used for substrates, so it is hidden once when
            // the wrapper is created.
            view.findViewById<View>(R.id.text2).isGone = true
        }

        override fun populate(item: Any?, selected: Boolean) {
            // The cast fails for any item that is not a Substrate or null.
            populate(item as Substrate?, selected)
        }

        fun populate(substrate: Substrate?, selected: Boolean) {
            if (substrate !== null) {
                val builder = SpannableStringBuilder(substrate.code + " " + substrate.name)
                // Bold covers only the code; for example, code "12" and name "Rock" give "12 Rock"
                // with "12" in bold.
                builder.setSpan(StyleSpan(Typeface.BOLD), 0, substrate.code.length, 0)
                nameView.text = builder
            } else {
                nameView.setText(R.string.undefined)
            }
        }
    }
}
