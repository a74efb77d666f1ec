/*
 * Shows the dominance values belonging to a survey type and reports the tapped one through
 * setResult with RESULT_OK under the key "dominance". The survey type arrives in the fragment
 * arguments through the one-argument constructor. If the dialog is created with the no-argument
 * constructor and has no restored arguments, requireArguments throws.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import androidx.core.os.bundleOf
import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.Dominance
import ch.elvinix.florapp.domain.model.SurveyType
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment
import ch.elvinix.florapp.ui.dialog.adapter.DominanceAdapter

class SelectDominanceDialog() : BaseDialogFragment() {

    constructor(surveyType: SurveyType) : this() {
        arguments = bundleOf("surveyType" to surveyType)
    }

    companion object {

        @JvmStatic
        fun dominance(data: Bundle): Dominance? {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                data.getSerializable("dominance", Dominance::class.java)
            } else {
                data.getSerializable("dominance") as? Dominance
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        val surveyType =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The non-null cast requires the arguments to hold a SurveyType under
                // "surveyType"; otherwise this throws.
                requireArguments().getSerializable("surveyType", SurveyType::class.java) as SurveyType
            } else {
                requireArguments().getSerializable("surveyType") as SurveyType
            }

        val dominances = surveyType.dominanceValues

        // The click handler indexes the same list given to the adapter, so a row maps to its value
        // as long as the adapter keeps list order.
        val adapter = DominanceAdapter(dominances, surveyType.isDominanceCodeImportant)

        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.select_dominance_title)
            .setAdapter(adapter) { _, i ->
                setResult(Activity.RESULT_OK, bundleOf("dominance" to dominances[i]))
            }
            .create()
    }

}
