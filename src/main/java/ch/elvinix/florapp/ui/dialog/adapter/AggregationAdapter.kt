/*
 * Fills the coded list item layout with aggregation choices, where a null entry stands for the
 * undefined choice. The adapter passes its withCode flag into every Wrapper it creates. Each
 * Wrapper sets visibility once, when it is built, and populate then only changes the texts for the
 * row it shows.
 */
package ch.elvinix.florapp.ui.dialog.adapter

import android.view.View
import android.widget.TextView
import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.Aggregation
import ch.elvinix.florapp.ui.common.adapter.ListAdapter
import ch.elvinix.florapp.ui.common.adapter.ListWrapper
import ch.elvinix.florapp.util.Strings

class AggregationAdapter(
    list: List<Aggregation?>,
    private val withCode: Boolean
) : ListAdapter<Aggregation?>(R.layout.coded_list_item, list) {

    override fun createWrapper(view: View): ListWrapper<Aggregation?> = Wrapper(view, withCode)

    class Wrapper(
        view: View,
        withCode: Boolean
    ) : ListWrapper<Aggregation?>(view) {

        private val codeView = view.findViewById<TextView>(R.id.code)
        private val nameView = view.findViewById<TextView>(R.id.text)

        init {
            view.findViewById<View>(R.id.text2).visibility = View.GONE
            // The second text line is always hidden here, and the code column shows only when
            // withCode is true. Because this runs once per wrapper, every row of one adapter shows
            // or hides codes the same way.
            codeView.visibility = if (withCode) View.VISIBLE else View.GONE
        }

        override fun populate(aggregation: Aggregation?, selected: Boolean) {
            if (aggregation != null) {
                codeView.text = aggregation.code
                nameView.text = Strings.aggregation(context, aggregation)
            } else {
                // The null entry gets an empty code and the undefined label, so no code is left
                // over from an earlier aggregation.
                codeView.text = ""
                nameView.setText(R.string.undefined)
            }
        }
    }
}
