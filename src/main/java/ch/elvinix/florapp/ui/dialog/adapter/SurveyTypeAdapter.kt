/*
 * Fills the dialog list item layout with survey types. Each row shows the localized type name on
 * the first text line and its description on the second. These come from Strings for the given
 * element.
 */
package ch.elvinix.florapp.ui.dialog.adapter

import android.view.View
import android.widget.TextView
import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.SurveyType
import ch.elvinix.florapp.ui.common.adapter.ListAdapter
import ch.elvinix.florapp.ui.common.adapter.ListWrapper
import ch.elvinix.florapp.util.Strings

class SurveyTypeAdapter(list: List<SurveyType>) : ListAdapter<SurveyType>(R.layout.dialog_list_item, list) {

    override fun createWrapper(view: View): ListWrapper<SurveyType> = Wrapper(view)

    class Wrapper(view: View) : ListWrapper<SurveyType>(view) {

        private val nameView = view.findViewById<TextView>(R.id.text)
        private val altNameView = view.findViewById<TextView>(R.id.text2)

        override fun populate(element: SurveyType, selected: Boolean) {
            // The base populate runs first, and then both text lines are overwritten for this
            // element.
            super.populate(element, selected)
            nameView.text = Strings.surveyType(context, element)
            altNameView.text = Strings.surveyTypeDescription(context, element)
        }
    }
}
