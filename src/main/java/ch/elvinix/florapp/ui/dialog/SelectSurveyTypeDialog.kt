/*
 * Presents a fixed list of survey types through SurveyTypeAdapter and returns the chosen
 * SurveyType in a result bundle that surveyType() unwraps. The rows and the results both come from
 * surveyTypes, so a tap on row i sends surveyTypes[i].
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import androidx.core.os.bundleOf
import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.SurveyType
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment
import ch.elvinix.florapp.ui.dialog.adapter.SurveyTypeAdapter

class SelectSurveyTypeDialog : BaseDialogFragment() {

    override fun onCreateDialog(bundle: Bundle?): Dialog {
        super.onCreateDialog(bundle)

        // This order sets both the displayed order and the index mapping used by the click
        // handler. There is no undefined entry, unlike in the stratum and station state lists.
        val surveyTypes = listOf(
            SurveyType.BRAUN_BLANQUET,
            SurveyType.BRAUN_BLANQUET_PLUS,
            SurveyType.COVER_PERCENT,
            SurveyType.COVER_PERCENT_EXTENDED,
            SurveyType.COVER_PERCENT_ABSOLUTE,
            SurveyType.BASIC_SPECIES_LIST,
            SurveyType.EXTENDED_SPECIES_LIST
        )

        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.select_survey_type_title)
            .setAdapter(SurveyTypeAdapter(surveyTypes)) { _, which ->
                setResult(
                    Activity.RESULT_OK,
                    bundleOf(
                        SURVEY_TYPE_ARGUMENT_KEY to surveyTypes[which]
                    )
                )
            }
            .create()
    }

    companion object {

        private const val SURVEY_TYPE_ARGUMENT_KEY = "surveyType"

        /**
         * Assumes a survey type was stored: a missing key throws on both branches, through !! or
         * through the non-null cast.
         */
        @JvmStatic
        fun surveyType(bundle: Bundle): SurveyType =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getSerializable(SURVEY_TYPE_ARGUMENT_KEY, SurveyType::class.java)!!
            } else {
                @Suppress("DEPRECATION") bundle.getSerializable(SURVEY_TYPE_ARGUMENT_KEY) as SurveyType
            }
    }
}
