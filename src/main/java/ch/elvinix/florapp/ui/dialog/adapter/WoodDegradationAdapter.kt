/*
 * Fills the alert list item layout with wood degradation levels, plus a null entry for undefined.
 * Each row shows the element's own name and description.
 */
package ch.elvinix.florapp.ui.dialog.adapter

import android.view.View
import android.widget.TextView
import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.WoodDegradation
import ch.elvinix.florapp.ui.common.adapter.ListAdapter
import ch.elvinix.florapp.ui.common.adapter.ListWrapper

class WoodDegradationAdapter(list: List<WoodDegradation?>) : ListAdapter<WoodDegradation?>(R.layout.alert_list_item, list) {

    override fun createWrapper(view: View): ListWrapper<WoodDegradation?> = Wrapper(view)

    class Wrapper(view: View) : ListWrapper<WoodDegradation?>(view) {

        private val nameView = view.findViewById<TextView>(R.id.text)
        private val descriptionView = view.findViewById<TextView>(R.id.text2)

        override fun populate(element: WoodDegradation?, selected: Boolean) {
            if (element != null) {
                nameView.text = element.name
                descriptionView.text = element.description
                // The description line shows only when the description is not blank. The check
                // runs on every populate, so each row gets its own visibility.
                descriptionView.visibility = if (element.description.isNotBlank()) View.VISIBLE else View.GONE
            } else {
                // Undefined rows show the undefined label and hide the description line.
                nameView.setText(R.string.undefined)
                descriptionView.visibility = View.GONE
            }
        }
    }
}
