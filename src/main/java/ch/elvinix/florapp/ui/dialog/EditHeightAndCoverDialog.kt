/*
 * Collects two optional whole numbers, a height and a cover value, each limited to 0 up to the
 * last value of its range in Survey. The title and starting values arrive in the arguments bundle,
 * and onCreateDialog fills the inputs and the two range error texts from them. The save handler
 * checks both fields on each press and keeps the dialog open while either is invalid. On success
 * the result bundle holds a key only for each non-empty field, and callers read it back through
 * the companion's height and cover.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.Survey
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment

class EditHeightAndCoverDialog() : BaseDialogFragment() {

    /**
     * Values go into the arguments bundle rather than fields, so a fragment rebuilt by the
     * framework through the no-argument constructor still finds them in requireArguments.
     */
    constructor(title: Int, height: Int?, cover: Int?) : this() {
        arguments = bundleOf("title" to title, "height" to height, "cover" to cover)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        val view = View.inflate(requireContext(), R.layout.edit_height_and_cover, null)

        val arguments = requireArguments()

        val heightInputView: EditText = view.findViewById(R.id.height)
        // From API 33 the typed getSerializable is used, and older versions use a safe cast, so a
        // missing or null height gives null and the field starts blank.
        val height = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments.getSerializable("height", Int::class.javaObjectType)
        } else {
            @Suppress("DEPRECATION") arguments.getSerializable("height") as? Int
        }
        heightInputView.setText(height?.toString())
        heightInputView.requestFocus()

        val heightErrorView: TextView = view.findViewById(R.id.height_error)
        val heightErrorText = heightErrorView.text.toString()
        // The layout's error text has a {max} placeholder that is filled with the top of the
        // height range, so the message states the real limit.
        heightErrorView.text = heightErrorText.replace("{max}", Survey.heightRange.last.toString())
        // Error texts stay hidden until a save attempt finds that field invalid.
        heightErrorView.visibility = View.GONE

        val coverInputView: EditText = view.findViewById(R.id.cover)
        val cover = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments.getSerializable("cover", Int::class.javaObjectType)
        } else {
            @Suppress("DEPRECATION") arguments.getSerializable("cover") as? Int
        }
        coverInputView.setText(cover?.toString())

        val coverErrorView: TextView = view.findViewById(R.id.cover_error)
        val coverErrorText = coverErrorView.text.toString()
        coverErrorView.text = coverErrorText.replace("{max}", Survey.coverRange.last.toString())
        coverErrorView.visibility = View.GONE

        // The positive handler calls dismiss itself, and only when both inputs pass, so a bad
        // entry leaves the dialog open for correction.
        return AlertDialogBuilder(requireContext())
            .setTitle(arguments.getInt("title"))
            .setView(view)
            .setPositiveNoDismissButton(R.string.save) {
                val response = Bundle()
                var focusInput: EditText? = null

                // Both errors are hidden again on each press, so a field that has since been fixed
                // loses its old message.
                heightErrorView.visibility = View.GONE
                coverErrorView.visibility = View.GONE

                val inputHeight = heightInputView.text.toString().trim()
                // An empty height is allowed and simply leaves the "height" key out of the
                // response instead of failing.
                if (inputHeight.isNotEmpty()) {
                    // Text such as "12" within the range gives 12, while "-3", "1.5" or a value
                    // above the range gives null.
                    val n = getNumber(inputHeight, 0, Survey.heightRange.last)
                    if (n == null) {
                        heightErrorView.visibility = View.VISIBLE
                        focusInput = heightInputView
                    } else {
                        response.putInt("height", n)
                    }
                }

                val inputCover = coverInputView.text.toString().trim()
                if (inputCover.isNotEmpty()) {
                    val n = getNumber(inputCover, 0, Survey.coverRange.last)
                    if (n == null) {
                        coverErrorView.visibility = View.VISIBLE
                        // an invalid height keeps the focus
                        focusInput = focusInput ?: coverInputView
                    } else {
                        response.putInt("cover", n)
                    }
                }

                // A null focusInput means neither field was rejected.
                if (focusInput == null) {
                    setResult(Activity.RESULT_OK, response)
                    dismiss()
                } else {
                    focusInput.requestFocus()
                    // The cursor goes to the end of the rejected text so it can be edited at once.
                    focusInput.setSelection(focusInput.length())
                }
            }
            .setNegativeButton(R.string.cancel)
            .withKeyboard()
            .create()
    }

    /**
     * Parses the text and returns it only if it lies in min..max inclusive. Non-numeric text or a
     * value too large for Int throws NumberFormatException, and that case gives null, the same as
     * an out-of-range number.
     */
    private fun getNumber(input: String, min: Int, max: Int): Int? {
        try {
            val number = input.toInt()
            if (number in min..max) {
                return number
            }
        } catch (cause: NumberFormatException) {
            // not valid
        }

        return null
    }

    companion object {

        /**
         * Reads "height" from a bundle such as the result, giving null when the key is absent,
         * which is also how an empty field comes back.
         */
        @JvmStatic
        fun height(arguments: Bundle): Int? {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arguments.getSerializable("height", Int::class.javaObjectType)
            } else {
                arguments.getSerializable("height") as? Int
            }
        }

        /**
         * Same as height but for the "cover" key.
         */
        @JvmStatic
        fun cover(arguments: Bundle): Int? {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arguments.getSerializable("cover", Int::class.javaObjectType)
            } else {
                arguments.getSerializable("cover") as? Int
            }
        }
    }
}
