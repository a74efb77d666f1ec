/*
 * Asks for one optional whole number within an inclusive range. Builder fills an arguments bundle
 * with the title, unit, hint, range and start value, and onCreateDialog reads these back to set up
 * the input, the optional unit and hint labels and a range error text. On save, an empty field
 * returns a null value, a number in range returns that number, and anything else shows the error
 * and keeps the dialog open. Callers read the answer with the companion's value function.
 */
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

class EditNumberDialog : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        val view = View.inflate(requireContext(), R.layout.edit_number, null)

        val arguments = requireArguments()

        val initialValue = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments.getSerializable("value", Int::class.javaObjectType)
        } else {
            @Suppress("DEPRECATION") arguments.getSerializable("value") as? Int
        }
        // When range was never called, the bounds default to 0 and Int.MAX_VALUE, so negative
        // numbers are rejected.
        val minValue = arguments.getInt("minValue", 0)
        val maxValue = arguments.getInt("maxValue", Int.MAX_VALUE)

        val errorView: TextView = view.findViewById(R.id.error)
        // The error text is built once with both bounds, because they cannot change while the
        // dialog is shown.
        errorView.text = getString(R.string.edit_number_range, minValue, maxValue)
        errorView.visibility = View.GONE

        val valueView: EditText = view.findViewById(R.id.value)
        valueView.inputType = InputType.TYPE_CLASS_NUMBER
        valueView.setText(initialValue?.toString())
        valueView.requestFocus()

        val unitView: TextView = view.findViewById(R.id.unit)
        unitView.text = value("unit")
        // The unit label is hidden when value gave null or an empty string, so no blank space is
        // left beside the input.
        unitView.visibility = if (unitView.length() > 0) View.VISIBLE else View.GONE

        val hintView: TextView = view.findViewById(R.id.hint)
        hintView.text = value("hint")
        hintView.visibility = if (hintView.length() > 0) View.VISIBLE else View.GONE

        return AlertDialogBuilder(requireContext())
            .setTitle(value("title"))
            .setView(view)
            .setPositiveNoDismissButton(R.string.save) {
                val s = valueView.text.toString().trim()
                // An empty field counts as a valid answer and returns the key with a null value,
                // which lets the user clear the number.
                if (s.isEmpty()) {
                    setResult(Activity.RESULT_OK, bundleOf("value" to null))
                    dismiss()
                } else {
                    try {
                        // toInt fails on non-digits and on numbers beyond Int, such as
                        // "99999999999", and the catch treats that like an out-of-range value.
                        val n = s.toInt()
                        // With range(1, 10), "0" shows the error while "10" is accepted because
                        // both bounds are inclusive.
                        if (n in minValue..maxValue) {
                            setResult(Activity.RESULT_OK, bundleOf("value" to n))
                            dismiss()
                        } else {
                            errorView.visibility = View.VISIBLE
                            valueView.requestFocus()
                        }
                    } catch (ex: NumberFormatException) {
                        errorView.visibility = View.VISIBLE
                        valueView.requestFocus()
                    }
                }
            }
            .setNegativeButton(R.string.cancel)
            .withKeyboard()
            .create()
    }

    /**
     * Looks up a label under key, first as a plain string and then as a string resource id. -1
     * marks a missing id, and null results when neither form is present. Both forms are needed
     * because hint can be given either way.
     */
    private fun value(key: String): String? {
        val arguments = requireArguments()
        val value = arguments.getString(key)
        if (value != null) {
            return value
        }

        val resId = arguments.getInt(key, -1)
        if (resId != -1) {
            return getString(resId)
        }

        return null
    }

    class Builder {

        /**
         * create hands this same bundle to the dialog instead of copying it.
         */
        private val args = Bundle()

        fun title(@StringRes title: Int): Builder {
            args.putInt("title", title)
            return this
        }

        fun unit(@StringRes unit: Int): Builder {
            args.putInt("unit", unit)
            return this
        }

        fun hint(@StringRes hint: Int): Builder {
            args.putInt("hint", hint)
            return this
        }

        /**
         * Both hint overloads write the same key, so whichever call comes last decides the text.
         */
        fun hint(hint: String): Builder {
            args.putString("hint", hint)
            return this
        }

        fun range(min: Int, max: Int): Builder {
            args.putInt("minValue", min)
            args.putInt("maxValue", max)
            return this
        }

        /**
         * A null value still stores the key, and the dialog then opens with an empty field.
         */
        fun value(value: Int?): Builder {
            args.putSerializable("value", value)
            return this
        }

        fun create(): EditNumberDialog {
            val dialog = EditNumberDialog()
            dialog.arguments = args
            return dialog
        }
    }

    companion object {

        @JvmStatic
        fun value(arguments: Bundle): Int? {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arguments.getSerializable("value", Int::class.javaObjectType)
            } else {
                arguments.getSerializable("value") as? Int
            }
        }
    }
}
