/*
 * Shows a combined date and 24-hour time picker for either an observation or a survey and returns
 * the chosen moment as a Date. The secondary constructor packs the Context enum and the date into
 * arguments. onCreateDialog reads both back, uses the enum only to pick the title, seeds both
 * pickers from one Calendar and writes the result under the "date" key. The companion's date()
 * reads that key back.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.DatePicker
import android.widget.TimePicker
import androidx.core.os.bundleOf
import ch.elvinix.florapp.R
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment
import java.util.Calendar
import java.util.Date

/**
 * Class to create the date and time dialog when clicking on the observation and survey date fields.
 * Provides a date and time picker view where the user can change the current date or time.
 */
@Suppress("unused")
class EditDateTimeDialog : BaseDialogFragment {
    private lateinit var datePicker: DatePicker
    private lateinit var timePicker: TimePicker

    constructor()

    constructor(
        context: Context,
        date: Date,
    ) {

        arguments = bundleOf(
            KEY_CONTEXT_REQUEST_KEY to context,
            KEY_DATE_REQUEST_KEY to date,
        )
    }

    /**
     * This covers the deprecated untyped getSerializable calls and the currentHour and
     * currentMinute accessors used below.
     */
    @Suppress("DEPRECATION")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        // The enum travels through the bundle as a Serializable; enum constants are Serializable,
        // so the cast back to Context succeeds for any value the constructor stored.
        val context =
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
                    requireArguments().getSerializable(KEY_CONTEXT_REQUEST_KEY, Context::class.java) as Context

                else ->
                    requireArguments().getSerializable(KEY_CONTEXT_REQUEST_KEY) as Context
            }

        val date =
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
                    requireArguments().getSerializable(KEY_DATE_REQUEST_KEY, Date::class.java)

                else ->
                    requireArguments().getSerializable(KEY_DATE_REQUEST_KEY)
                        as? Date
            }

        // OBSERVATION gets the observation title, while SURVEY, and any other value, falls through
        // to the survey title.
        val title =
            when (context) {
                Context.OBSERVATION -> R.string.edit_date_time_observation_title
                else -> R.string.edit_date_time_survey_title
            }

        // If the date argument is missing or not a Date, both pickers open on the current date and
        // time.
        val calendar = Calendar.getInstance()
        if (date != null) {
            calendar.setTime(date)
        }

        val view = View.inflate(ContextThemeWrapper(requireContext(), R.style.NumberPickerStyle), R.layout.datetime_picker, null)

        datePicker = view.findViewById(R.id.date)
        datePicker.updateDate(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH),
        )

        timePicker = view.findViewById(R.id.time)
        // The 24-hour mode makes currentHour line up directly with HOUR_OF_DAY, 0 to 23, in both
        // directions.
        timePicker.setIs24HourView(true)
        timePicker.currentHour = calendar.get(Calendar.HOUR_OF_DAY)
        timePicker.currentMinute = calendar.get(Calendar.MINUTE)

        return AlertDialogBuilder(requireContext())
            .setTitle(title)
            .setView(view)
            .setPositiveButton(R.string.save) {
                // Seconds are set to 0 because the picker shows none, so 09:41:37 with only the
                // day changed comes back at 09:41 with zero seconds on the new day.
                calendar.set(datePicker.year, datePicker.month, datePicker.dayOfMonth, timePicker.currentHour, timePicker.currentMinute, 0)
                setResult(
                    Activity.RESULT_OK,
                    bundleOf(
                        KEY_DATE_REQUEST_KEY to calendar.getTime(),
                    ),
                )
            }
            .setNegativeButton(R.string.cancel)
            .create()
    }

    /**
     * This selects which title the dialog shows; it changes neither the pickers nor the returned
     * result.
     */
    enum class Context {
        OBSERVATION,
        SURVEY,
    }

    companion object {
        private const val KEY_DATE_REQUEST_KEY = "date"
        private const val KEY_CONTEXT_REQUEST_KEY = "context"

        /**
         * Extract the result after the dialog finishes.
         *
         * @return the chosen date.
         */
        @JvmStatic
        fun date(bundle: Bundle): Date =
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
                    bundle.getSerializable(KEY_DATE_REQUEST_KEY, Date::class.java)

                else ->
                    @Suppress("DEPRECATION")
                    bundle.getSerializable(KEY_DATE_REQUEST_KEY)
            } as Date
    }
}
