/*
 * Fills the coded list item layout with vitality values, where null stands for the undefined
 * choice. The adapter forwards withCode to every Wrapper. The wrapper fixes visibility at
 * construction, and populate writes only the code and the localized name.
 */
package ch.elvinix.florapp.ui.dialog.adapter

import android.view.View
import android.widget.TextView
import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.Vitality
import ch.elvinix.florapp.ui.common.adapter.ListAdapter
import ch.elvinix.florapp.ui.common.adapter.ListWrapper
import ch.elvinix.florapp.util.Strings

class VitalityAdapter(
    list: List<Vitality?>,
    private val withCode: Boolean
) : ListAdapter<Vitality?>(R.layout.coded_list_item, list) {

    override fun createWrapper(view: View): ListWrapper<Vitality?> = Wrapper(view, withCode)

    class Wrapper(
        view: View,
        withCode: Boolean
    ) : ListWrapper<Vitality?>(view) {

        private val codeView = view.findViewById<TextView>(R.id.code)
        private val nameView = view.findViewById<TextView>(R.id.text)

        init {
            view.findViewById<View>(R.id.text2).visibility = View.GONE
            // The code column follows withCode for all rows of this adapter, and the second text
            // line is always hidden.
            codeView.visibility = if (withCode) View.VISIBLE else View.GONE
        }

        override fun populate(vitality: Vitality?, selected: Boolean) {
            if (vitality != null) {
                codeView.text = vitality.code
                nameView.text = Strings.vitality(context, vitality)
            } else {
                // A null vitality clears the code and shows the undefined label in place of a
                // name.
                codeView.text = ""
                nameView.setText(R.string.undefined)
            }
        }
    }
}
