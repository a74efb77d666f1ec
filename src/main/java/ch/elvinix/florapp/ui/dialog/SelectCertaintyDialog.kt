/*
 * Shows the certainty values a caller passes in and reports the tapped one through setResult with
 * RESULT_OK under the key "certainty". The list travels in the fragment arguments, so it has to be
 * supplied through the one-argument constructor. If the dialog is built with the no-argument
 * constructor and has no restored arguments, requireArguments throws in onCreateDialog.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.core.os.bundleOf
import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.Certainty
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment
import ch.elvinix.florapp.util.Strings
import java.io.Serializable

class SelectCertaintyDialog() : BaseDialogFragment() {

    /**
     * Keeping the list in arguments rather than in a field lets it survive when the framework
     * re-creates the fragment through the no-argument constructor.
     */
    constructor(availableCertainties: List<Certainty>) : this() {
        arguments = bundleOf("availableCertainties" to availableCertainties)
    }

    companion object {

        @JvmStatic
        fun certainty(data: Bundle): Certainty {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                data.getSerializable("certainty", Certainty::class.java) as Certainty
            } else {
                data.getSerializable("certainty") as Certainty
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        val availableCertainties =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requireArguments().getSerializable(
                    "availableCertainties",
                    Any::class.java as Class<Serializable>
                )
            } else {
                requireArguments().getSerializable("availableCertainties")
            } as List<Certainty>

        // Labels are mapped in list order, so adapter row i corresponds to availableCertainties[i]
        // in the click handler.
        val adapter = ArrayAdapter(
            requireContext(), R.layout.simple_list_item,
            availableCertainties.map { Strings.certainty(requireContext(), it) }
        )

        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.select_certainty_title)
            .setAdapter(adapter) { _, i ->
                setResult(Activity.RESULT_OK, bundleOf("certainty" to availableCertainties[i]))
            }
            .create()
    }

}
