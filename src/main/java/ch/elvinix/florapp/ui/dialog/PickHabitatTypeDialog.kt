/*
 * Asks the user to confirm picking a habitat type, with the type's display id and name shown in
 * bold inside the message. The type travels in the arguments under "habitatType". The pick button
 * reports RESULT_OK with that type in a bundle under the same key, and the companion habitatType
 * reads it back on the receiving side. Cancel closes the dialog without setting a result here.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import androidx.core.os.bundleOf
import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.HabitatType
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment
import ch.elvinix.florapp.util.SpannableBuilder
import ch.elvinix.florapp.util.SpannableBuilder.Bold
import ch.elvinix.florapp.util.extension.trimToNull

class PickHabitatTypeDialog : BaseDialogFragment {
    constructor() : super()

    constructor(type: HabitatType) : this() {
        arguments = bundleOf("habitatType" to type)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        val arguments = requireArguments()
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            arguments.getSerializable("habitatType", HabitatType::class.java) as HabitatType
        else @Suppress("DEPRECATION") arguments.getSerializable("habitatType") as HabitatType
        // When trimToNull yields null, altName is shown in place of name.
        val name = type.name.trimToNull() ?: type.altName

        val message = SpannableBuilder(requireContext(), R.string.pick_habitat_type_text)
            .replace("{habitatType}", "${type.displayId} $name", Bold())

        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.pick_habitat_type_title)
            .setMessage(message.spannable)
            .setPositiveButton(R.string.pick_habitat_type_pick) { _ ->
                setResult(Activity.RESULT_OK, null)
                setResult(Activity.RESULT_OK, bundleOf("habitatType" to type))
            }
            .setNegativeButton(R.string.cancel)
            .create()
    }

    companion object {
        /**
         * Uses the same key and API-level switch as onCreateDialog. A bundle without "habitatType"
         * makes the cast to the non-null HabitatType fail.
         */
        fun habitatType(arguments: Bundle) =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                arguments.getSerializable("habitatType", HabitatType::class.java) as HabitatType
            else @Suppress("DEPRECATION") arguments.getSerializable("habitatType") as HabitatType
    }
}
