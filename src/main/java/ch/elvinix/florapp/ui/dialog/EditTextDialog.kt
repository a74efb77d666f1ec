/*
 * Edits one optional line or block of text, with a maximum length enforced while typing and a
 * minimum length checked on save. The constructor stores all settings in the arguments bundle, and
 * onCreateDialog applies them to the bound layout. Saving returns the processed text under "value"
 * unless it is non-null and too short, in which case an error is shown and the dialog stays open.
 * The companion's value reads the result back.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import androidx.core.os.bundleOf
import ch.elvinix.florapp.R
import ch.elvinix.florapp.databinding.EditTextBinding
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment
import ch.elvinix.florapp.util.extension.trimToNull

class EditTextDialog() : BaseDialogFragment() {

    @JvmOverloads
    constructor(
        title: Int,
        value: String?,
        multiline: Boolean = false,
        minLength: Int = 0,
        maxLength: Int = Integer.MAX_VALUE,
    ) : this() {
        arguments = bundleOf("title" to title, "value" to value, "minLength" to minLength, "maxLength" to maxLength, "multiline" to multiline)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        val arguments = requireArguments()

        val min = arguments.getInt("minLength", 0)
        val binding = EditTextBinding.inflate(layoutInflater, null, false)
        // The length filter stops typing at maxLength, which defaults to Integer.MAX_VALUE and so
        // sets no practical limit.
        binding.text.filters = arrayOf(InputFilter.LengthFilter(arguments.getInt("maxLength")))
        // In single-line mode horizontal scrolling is turned off and up to 100 lines are allowed,
        // so long text wraps on screen instead of scrolling sideways.
        if (!arguments.getBoolean("multiline")) {
            binding.text.setSingleLine()
            binding.text.setHorizontallyScrolling(false)
            binding.text.setMaxLines(100)
        }
        binding.text.setText(requireArguments().getString("value"))
        binding.text.requestFocus()

        binding.error.visibility = View.GONE

        return AlertDialogBuilder(requireContext())
            .setTitle(requireArguments().getInt("title"))
            .setView(binding.root)
            .setPositiveNoDismissButton(R.string.save) {
                // Only a non-null value is checked against min, and a null value is saved as it
                // is.
                val value: String? = binding.text.text.toString().trimToNull()
                if (value != null && value.length < min) {
                    // The {length} placeholder becomes min, so with min 3 the text "ab" is
                    // rejected with a message naming 3.
                    val errorMessage = getString(R.string.edit_text_min_length).replace("{length}", min.toString())
                    binding.error.text = errorMessage
                    binding.error.visibility = View.VISIBLE
                    // The field is reset to the processed value and the cursor is placed at its
                    // end before focus returns.
                    binding.text.setText(value)
                    binding.text.setSelection(value.length)
                    binding.text.requestFocus()
                } else {
                    setResult(Activity.RESULT_OK, bundleOf("value" to value))
                    dismiss()
                }
            }
            .setNegativeButton(R.string.cancel)
            .withKeyboard()
            .create()
    }

    companion object {

        @JvmStatic
        fun value(requireArguments: Bundle): String? {
            return requireArguments.getString("value")
        }
    }
}
