/*
 * Shows a list of station states plus an undefined entry and returns the tapped one through
 * setResult, under STATION_STATE_ARGUMENT_KEY, so that the companion's state() can read it back
 * from the result bundle. A tap at row i sends stationStateValues[i].
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.core.os.bundleOf
import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.StationState
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment
import ch.elvinix.florapp.util.Strings

class SelectStationStateDialog : BaseDialogFragment() {

    @Suppress("DEPRECATION")
    override fun onCreateDialog(bundle: Bundle?): Dialog {
        super.onCreateDialog(bundle)

        // Order here is the list order on screen. The leading null stands for the undefined entry,
        // so a tap on row 0 sends a null state.
        val stationStateValues = arrayOf(
            null,
            StationState.STATION_PRESENT,
            StationState.STATION_LOST,
            StationState.STATION_PROBABLY_LOST,
            StationState.UNFAVORABLE_YEAR,
            StationState.ACCESS_IMPOSSIBLE,
            StationState.UNKNOWN
        )

        // Labels are built in the same order as the values, so a row index maps straight back into
        // stationStateValues.
        val stationStateNames = stationStateValues.map { if (it != null) Strings.stationState(requireContext(), it) else getString(R.string.undefined) }

        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.mission_report_station_state)
            .setAdapter(ArrayAdapter(requireContext(), R.layout.simple_list_item, stationStateNames)) { _, which ->
                setResult(
                    Activity.RESULT_OK,
                    bundleOf(
                        STATION_STATE_ARGUMENT_KEY to stationStateValues[which]
                    )
                )
            }
            .create()
    }

    companion object {

        private const val STATION_STATE_ARGUMENT_KEY = "state"

        /**
         * Returns null when the user chose undefined, when the key is absent, and when it holds
         * another type, so callers cannot tell these cases apart.
         */
        fun state(bundle: Bundle): StationState? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getSerializable(STATION_STATE_ARGUMENT_KEY, StationState::class.java)
            } else {
                @Suppress("DEPRECATION") bundle.getSerializable(STATION_STATE_ARGUMENT_KEY) as? StationState
            }
    }
}
