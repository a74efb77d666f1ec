/*
 * Works the same way for locality descriptions: recent texts from the domain service fill the
 * list, and a tap stores the chosen text under DESCRIPTION_ARGUMENT_KEY for description() to
 * return.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.core.os.bundleOf
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment

class SelectSurveyLocalityDescriptionDialog : BaseDialogFragment() {

    override fun onCreateDialog(bundle: Bundle?): Dialog {
        super.onCreateDialog(bundle)

        // Read once per dialog creation with 20 as the count. Rows follow the order of the
        // returned list.
        val recentSurveyLocalityDescriptions = DependencyProvider
            .domainService(requireContext())
            .recentSurveyLocalityDescriptions(20)

        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.select_locality_description_title)
            .setAdapter(ArrayAdapter(requireContext(), R.layout.simple_list_item, recentSurveyLocalityDescriptions)) { _, which ->
                setResult(
                    Activity.RESULT_OK,
                    bundleOf(
                        DESCRIPTION_ARGUMENT_KEY to recentSurveyLocalityDescriptions[which]
                    )
                )
            }
            .create()
    }

    companion object {

        private const val DESCRIPTION_ARGUMENT_KEY = "description"

        /**
         * An absent or null value gives an empty string rather than null.
         */
        @JvmStatic
        fun description(bundle: Bundle): String = bundle.getString(DESCRIPTION_ARGUMENT_KEY, "")
    }
}
