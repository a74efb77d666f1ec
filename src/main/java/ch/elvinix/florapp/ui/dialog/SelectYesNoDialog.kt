/*
 * Asks a yes/no question whose title is a string resource passed to the constructor, and reports
 * the tapped answer with RESULT_OK as a boolean under "yesNo". yesNo() reads that answer back from
 * the result bundle.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import ch.elvinix.florapp.R
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment

class SelectYesNoDialog() : BaseDialogFragment() {
    constructor(@StringRes title: Int) : this() {
        arguments = bundleOf(
            "title" to title
        )
    }

    companion object {
        fun yesNo(arguments: Bundle): Boolean {
            // A bundle without the key reads as false, the same as a "no" answer.
            return arguments.getBoolean("yesNo")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        // List position maps to the answer: which 0 gives true and which 1 gives false.
        val yesNo = arrayOf(true, false)

        // This needs arguments from the title constructor, since requireArguments throws
        // otherwise.
        return AlertDialogBuilder(requireContext())
            .setTitle(getString(requireArguments().getInt("title")))
            .setAdapter(
                ArrayAdapter(
                    requireContext(),
                    R.layout.simple_list_item,
                    yesNo.map {
                        getString(
                            if (it) {
                                R.string.yes
                            } else {
                                R.string.no
                            }
                        )
                    },
                )
            ) { _, which ->
                setResult(Activity.RESULT_OK, bundleOf("yesNo" to yesNo[which]))
            }
            .create()
    }
}
