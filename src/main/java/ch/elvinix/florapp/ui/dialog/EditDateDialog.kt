/*
 * Shows a date picker seeded from an optional Date argument and returns the picked day as a Date
 * in the result bundle. The secondary constructor stores the date in arguments, and onCreateDialog
 * reads it back and reuses the date-time layout with its time picker hidden. The companion's
 * date() unpacks the result under the same "date" key.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.DatePicker
import androidx.core.os.bundleOf
import ch.elvinix.florapp.R
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment
import java.util.Calendar
import java.util.Date

/**
 * Class to create the date dialog when clicking on the observation date fields.
 * Provides a date picker view where the user can change the current date.
 */
@Suppress("unused")
class EditDateDialog : BaseDialogFragment {
    private lateinit var datePicker: DatePicker

    /**
     * The framework needs the empty constructor to recreate the fragment; arguments survive that
     * recreation, which is why the date travels in the bundle and not in a field.
     */
    constructor()

    constructor(date: Date?) {

        arguments = bundleOf(
            KEY_DATE_REQUEST_KEY to date,
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        val date =
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
                    requireArguments().getSerializable(KEY_DATE_REQUEST_KEY, Date::class.java)

                else ->
                    @Suppress("DEPRECATION")
                    requireArguments().getSerializable(KEY_DATE_REQUEST_KEY)
                        as? Date
            }

        // With no date argument the calendar keeps the current moment, so the picker opens on
        // today.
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
        // Because it is set after updateDate, this caps selection at the moment the dialog is
        // built, so the user cannot pick a future day.
        datePicker.maxDate = Date().time

        val timePicker = view.findViewById<View>(R.id.time)
        timePicker.visibility = View.GONE

        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.edit_date_title)
            .setView(view)
            .setPositiveButton(R.string.save) {
                // Only year, month and day are replaced, and the other fields keep the initial
                // date's values, so a 14:30 observation moved to another day is still returned at
                // 14:30.
                calendar.set(datePicker.year, datePicker.month, datePicker.dayOfMonth)
                setResult(Activity.RESULT_OK, bundleOf(KEY_DATE_REQUEST_KEY to calendar.getTime()))
            }
            .setNegativeButton(R.string.cancel)
            .create()
    }

    companion object {
        private const val KEY_DATE_REQUEST_KEY = "date"

        /**
         * Extract the result after the dialog finishes.
         *
         * @return the chosen date.
         */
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
