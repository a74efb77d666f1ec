/*
 * Fills the coded list item layout with dominance values, plus a null entry shown as undefined.
 * The adapter gives each Wrapper its withCode flag. The wrapper sets the visibility of the code
 * column and the second text line when it is built, so populate only writes the code and the
 * localized name.
 */
package ch.elvinix.florapp.ui.dialog.adapter

import android.view.View
import android.widget.TextView
import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.Dominance
import ch.elvinix.florapp.ui.common.adapter.ListAdapter
import ch.elvinix.florapp.ui.common.adapter.ListWrapper
import ch.elvinix.florapp.util.Strings

class DominanceAdapter(
    list: List<Dominance?>,
    private val withCode: Boolean
) : ListAdapter<Dominance?>(R.layout.coded_list_item, list) {

    override fun createWrapper(view: View): ListWrapper<Dominance?> = Wrapper(view, withCode)

    class Wrapper(
        view: View,
        withCode: Boolean
    ) : ListWrapper<Dominance?>(view) {

        private val codeView = view.findViewById<TextView>(R.id.code)
        private val nameView = view.findViewById<TextView>(R.id.text)

        init {
            view.findViewById<View>(R.id.text2).visibility = View.GONE
            // Visibility is decided here and never in populate, so withCode holds for the whole
            // adapter; the second text line is hidden in every case.
            codeView.visibility = if (withCode) View.VISIBLE else View.GONE
        }

        override fun populate(dominance: Dominance?, selected: Boolean) {
            if (dominance != null) {
                codeView.text = dominance.code
                nameView.text = Strings.dominance(context, dominance)
            } else {
                // For null the code is emptied and the name falls back to the undefined string
                // resource.
                codeView.text = ""
                nameView.setText(R.string.undefined)
            }
        }
    }
}
