/*
 * List adapter for the soil type picker whose row wrapper shows a soil type's code in bold
 * followed by its name, or the undefined label for the null no-soil-type entry, with the second
 * text view hidden.
 */
package ch.elvinix.florapp.ui.activity.soiltypes

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView

import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.SoilType
import ch.elvinix.florapp.ui.common.adapter.ListAdapter
import ch.elvinix.florapp.ui.common.adapter.ListWrapper

class SoilTypeAdapter : ListAdapter<Any?>(R.layout.list_item) {
    override fun createWrapper(view: View): Wrapper {
        return Wrapper(view)
    }

    class Wrapper(view: View) : ListWrapper<Any?>(view) {
        private val nameView: TextView

        override fun populate(item: Any?, isColored: Boolean) {
            // Items are typed Any? by the base adapter, so this casts to SoilType? and delegates,
            // and an item of any other type would fail the cast.
            populate(item as SoilType?, isColored)
        }

        init {
            nameView = view.findViewById(R.id.text)

            val codeView: View = view.findViewById(R.id.text2)
            codeView.visibility = View.GONE
        }

        fun populate(soilType: SoilType?, isColored: Boolean) {
            if (soilType != null) {
                nameView.text = SpannableStringBuilder(soilType.code + " " + soilType.name).apply {
                    // For code "AB" and name "Loam" the text is "AB Loam" and the span covers
                    // indices 0 to 2, so only the code is bold.
                    setSpan(StyleSpan(Typeface.BOLD), 0, soilType.code.length, 0)
                }
            } else {
                nameView.setText(R.string.undefined)
            }
        }
    }
}
