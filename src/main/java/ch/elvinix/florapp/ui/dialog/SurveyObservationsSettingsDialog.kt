/*
 * Edits which observation columns are shown, starting from a SurveyObservationsSettings passed to
 * the constructor and returning a new one through setResult when OK is pressed. The six labels and
 * six flags are parallel arrays, and ticks only change the flag array. OK builds the result
 * positionally from the flags, while Cancel sets no result. settings() reads the object under
 * "settings" from either the arguments or the result bundle.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import androidx.core.os.bundleOf
import ch.elvinix.florapp.R
import ch.elvinix.florapp.ui.activity.surveyobservations.SurveyObservationsSettings
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment

class SurveyObservationsSettingsDialog() :
    BaseDialogFragment() {
    constructor(settings: SurveyObservationsSettings) : this() {
        arguments = bundleOf(
            "settings" to settings,
        )
    }

    companion object {
        @JvmStatic
        fun settings(bundle: Bundle): SurveyObservationsSettings {
            // Throws if the lookup returns null, for example when the bundle has no settings.
            return bundle.getSerializableExt("settings")!!
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val settings: SurveyObservationsSettings =
            requireArguments().getSerializableExt("settings")!!

        // Label order must match the flags below and the positional order in which OK passes them
        // to SurveyObservationsSettings: alt name, reference, stratum, dominance, aggregation,
        // vitality.
        val itemNames = arrayOf(
            getString(R.string.survey_observations_settings_alt_name),
            getString(R.string.survey_observations_settings_reference),
            getString(R.string.survey_observations_settings_stratum),
            getString(R.string.survey_observations_settings_dominance),
            getString(R.string.survey_observations_settings_aggregation),
            getString(R.string.survey_observations_settings_vitality),
        )
        val itemsSelected = booleanArrayOf(
            settings.showAltName,
            settings.showReference,
            settings.showStratum,
            settings.showDominance,
            settings.showAggregation,
            settings.showVitality
        )

        // Unticking reference and pressing OK, with no other taps, passes false as the second
        // argument while every other flag keeps its starting value.
        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.survey_observations_settings_title)
            .setMultiChoiceItems(itemNames, itemsSelected) { dialog, which, isChecked ->
                itemsSelected[which] = isChecked
            }
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.ok) { _ ->
                setResult(
                    Activity.RESULT_OK, bundleOf(
                        "settings" to SurveyObservationsSettings(
                            itemsSelected[0],
                            itemsSelected[1],
                            itemsSelected[2],
                            itemsSelected[3],
                            itemsSelected[4],
                            itemsSelected[5]
                        )
                    )
                )
            }
            .create()
    }
}
