/*
 * Lets the user pick one of four degrees of completion and reports it through setResult with
 * RESULT_OK, keyed by the property name of SelectDegreeOfCompletionModel::degreeOfCompletion.
 * There is no null entry. The reader casts without a safe call, so a result bundle lacking the key
 * throws rather than yielding null.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.core.os.bundleOf
import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.missions.DegreeOfCompletion
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment
import ch.elvinix.florapp.util.Strings

class SelectDegreeOfCompletionDialog : BaseDialogFragment() {

    companion object {

        fun degreeOfCompletion(data: Bundle): DegreeOfCompletion {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                data.getSerializable(SelectDegreeOfCompletionModel::degreeOfCompletion.name, DegreeOfCompletion::class.java) as DegreeOfCompletion
            } else {
                data.getSerializable(SelectDegreeOfCompletionModel::degreeOfCompletion.name) as DegreeOfCompletion
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        // Every row is a real value, so the labels come straight from Strings with no undefined
        // fallback. They keep the same order that the click handler indexes.
        val items = arrayOf(
            DegreeOfCompletion.COMPLETED,
            DegreeOfCompletion.PARTIALLY_COMPLETED_WILL_RETURN,
            DegreeOfCompletion.PARTIALLY_COMPLETED_WILL_NOT_RETURN,
            DegreeOfCompletion.NOT_COMPLETED)

        val adapter = ArrayAdapter(
            requireContext(), R.layout.simple_list_item,
            items.map { Strings.degreeOfCompletion(requireContext(), it) }
        )

        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.mission_report_degree_of_completion)
            .setAdapter(adapter) { _, i -> setResult(Activity.RESULT_OK, bundleOf(SelectDegreeOfCompletionModel::degreeOfCompletion.name to items[i])) }
            .create()
    }

}
