/*
 * Shows the vitality values that belong to a survey type and passes the tapped one to setResult
 * under "vitality". The survey type is stored in the fragment arguments by the second constructor
 * and read back when the dialog is built.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import androidx.core.os.bundleOf
import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.SurveyType
import ch.elvinix.florapp.domain.model.Vitality
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment
import ch.elvinix.florapp.ui.dialog.adapter.VitalityAdapter

/**
 * Keeps the no-argument constructor so the framework can recreate the fragment. The arguments
 * bundle is what keeps the survey type through that recreation.
 */
class SelectVitalityDialog() : BaseDialogFragment() {

    constructor(type: SurveyType) : this() {
        arguments = bundleOf("surveyType" to type)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        // Throws if the dialog was created without the type argument, because requireArguments
        // fails on missing arguments and the hard cast fails on null.
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireArguments().getSerializable("surveyType", SurveyType::class.java) as SurveyType
        } else {
            requireArguments().getSerializable("surveyType") as SurveyType
        }
        // Unlike the other selection dialogs, this list has no null row, so every choice is a real
        // vitality.
        val vitalities = type.vitalityValues
        val adapter = VitalityAdapter(vitalities, type.isVitalityCodeImportant)

        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.select_vitality_title)
            .setAdapter(adapter) { _, which ->
                setResult(Activity.RESULT_OK, bundleOf("vitality" to vitalities[which]))
            }
            .create()
    }

    companion object {
        @JvmStatic
        fun vitality(bundle: Bundle): Vitality? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) bundle.getSerializable("vitality", Vitality::class.java)
            else bundle.getSerializable("vitality") as? Vitality
    }
}
