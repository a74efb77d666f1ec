package ch.elvinix.florapp.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import ch.elvinix.florapp.R
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment
import ch.elvinix.florapp.util.extension.formatCompact

/**
 * Class to create the double dialog used for several attributes such as altitude or percentage.
 * Provides a view with the currently set number. Reports the entered value as dialog result.
 * Is created by calling the Builder() class and configuring it to suit the needs at the point of use.
 */
class EditDoubleDialog : BaseDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        // inflate the edit number view on default context
        val view = View.inflate(requireContext(), R.layout.edit_number, null)

        // A missing or null value leaves the field empty.
        val value =
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
                    requireArguments().getSerializable(KEY_VALUE_REQUEST_KEY, Double::class.javaObjectType)
                else ->
                    @Suppress("DEPRECATION")
                    requireArguments().getSerializable(KEY_VALUE_REQUEST_KEY)
                        as? Double
            }
        // Without range(), values run from 0.0 up to Double.MAX_VALUE, so negative numbers are
        // rejected.
        val minValue = requireArguments().getDouble(KEY_MIN_VALUE_REQUEST_KEY, 0.0)
        val maxValue = requireArguments().getDouble(KEY_MAX_VALUE_REQUEST_KEY, Double.MAX_VALUE)

        // use error text view to show 'range' information to user
        val error = view.findViewById<TextView>(R.id.error)
        // One message covers both unparsable and out-of-range input, and it stays hidden until a
        // save fails.
        error.text =
            getString(
                R.string.edit_double_range,
                minValue.formatCompact(),
                maxValue.formatCompact(),
            )
        error.visibility = View.GONE

        // setting the edit view input type and the value depending on construction time
        val valueEditText = view.findViewById<EditText>(R.id.value)
        // No signed flag is set, so the number keyboard offers no minus sign.
        valueEditText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        valueEditText.setText(value?.formatCompact())
        valueEditText.requestFocus()

        // setting unit and hint if provided by builder, if they are empty they are hidden
        val unit = view.findViewById<TextView>(R.id.unit)
        unit.text = getValue(KEY_UNIT_REQUEST_KEY)
        // The unit is hidden when none was set or it resolves to empty text.
        unit.visibility = if (unit.getText().length > 0) View.VISIBLE else View.GONE

        val hint = view.findViewById<TextView>(R.id.hint)
        hint.text = getValue(KEY_HINT_REQUEST_KEY)
        hint.visibility = if (hint.getText().length > 0) View.VISIBLE else View.GONE

        return AlertDialogBuilder(requireContext())
            .setTitle(getValue(KEY_TITLE_REQUEST_KEY))
            .setView(view)
            .setPositiveNoDismissButton(R.string.save) {
                val stringValue = valueEditText.text.toString().trim()
                val doubleValue: Double?

                // parse the string to check which error to display to user in the dialog
                when {
                    // An empty field clears the value, so the result holds null.
                    stringValue.isEmpty() -> {
                        doubleValue = null
                        setResult(Activity.RESULT_OK, bundleOf(KEY_VALUE_REQUEST_KEY to doubleValue))
                        dismiss()
                    }
                    else ->
                        try {
                            // A comma is taken as the decimal separator, so "12,5" gives 12.5.
                            // Every comma is replaced, so "1,000,5" fails to parse. Text such as
                            // "1e3" parses as 1000, and "NaN" fails the range test below.
                            doubleValue = stringValue.replace(',', '.').toDouble()
                            // Both bounds are inclusive. If min is above max, every number is
                            // rejected.
                            if (doubleValue in minValue..maxValue) {
                                setResult(Activity.RESULT_OK, bundleOf(KEY_VALUE_REQUEST_KEY to doubleValue))
                                dismiss()
                            } else {
                                error.visibility = View.VISIBLE
                                valueEditText.requestFocus()
                            }
                        } catch (_: NumberFormatException) {
                            error.visibility = View.VISIBLE
                            valueEditText.requestFocus()
                        }
                }
            }
            .setNegativeButton(R.string.cancel)
            .withKeyboard()
            .create()
    }

    // get argument info from dialog bundle
    private fun getValue(key: String): String? {
        // Each key holds either text or a resource id. getString yields null for an int entry, so
        // the int is read next, where -1 means no entry and gives null.
        val bundle = requireArguments()
        return bundle.getString(key)
            ?: bundle
                .getInt(key, -1)
                .takeIf {
                    it != -1
                }?.let(::getString)
    }

    companion object {
        private const val KEY_TITLE_REQUEST_KEY = "title"
        private const val KEY_HINT_REQUEST_KEY = "hint"
        private const val KEY_VALUE_REQUEST_KEY = "value"
        private const val KEY_UNIT_REQUEST_KEY = "unit"
        private const val KEY_MIN_VALUE_REQUEST_KEY = "minValue"
        private const val KEY_MAX_VALUE_REQUEST_KEY = "maxValue"

        /**
         * Extract the result after the dialog finishes.
         *
         * @return the chosen double.
         */
        @JvmStatic
        fun value(bundle: Bundle): Double? =
            when {
                // This is null both when the user cleared the field and when no value was stored.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
                    bundle.getSerializable(KEY_VALUE_REQUEST_KEY, Double::class.javaObjectType)
                else ->
                    @Suppress("DEPRECATION") bundle.getSerializable(KEY_VALUE_REQUEST_KEY)
                        as? Double
            }
    }

    /**
     * Builder class to construct the dialog
     */
    class Builder {
        private val args = Bundle()

        fun create(): EditDoubleDialog =
            EditDoubleDialog().also {
                it.arguments = args
            }

        /**
         * Set the dialog title.
         *
         * @param resId title string resource identifier.
         * @return the instance of this builder.
         */
        fun title(
            @StringRes resId: Int,
        ) = apply {
            args.putInt(KEY_TITLE_REQUEST_KEY, resId)
        }

        /**
         * Set the unit shown next to the value.
         *
         * @param resId unit string resource identifier.
         * @return the instance of this builder.
         */
        fun unit(
            @StringRes resId: Int,
        ) = apply {
            // This shares its key with unit(text), so whichever is called last wins.
            args.putInt(KEY_UNIT_REQUEST_KEY, resId)
        }

        /**
         * Set the unit shown next to the value.
         *
         * @param text unit text to display directly.
         * @return this builder.
         */
        fun unit(text: String) = apply {
            args.putString(KEY_UNIT_REQUEST_KEY, text)
        }

        /**
         * Set the possible range of values allowed.
         *
         * @param min minimum allowed value. Inclusive.
         * @param max maximum allowed value. Inclusive.
         * @return this builder.
         */
        @SuppressWarnings("kotlin:S6508")
        fun range(
            min: Double,
            max: Double,
        ) = apply {
            // Calling this again replaces both bounds.
            args.putDouble(KEY_MIN_VALUE_REQUEST_KEY, min)
            args.putDouble(KEY_MAX_VALUE_REQUEST_KEY, max)
        }

        /**
         * Set the default value to display.
         *
         * @param value default value.
         * @return this builder.
         */
        fun value(value: Double?) =
            apply {
                args.putSerializable(KEY_VALUE_REQUEST_KEY, value)
            }
    }
}
