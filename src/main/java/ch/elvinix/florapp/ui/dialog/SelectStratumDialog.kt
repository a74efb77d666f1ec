/*
 * Lets the user pick a vegetation stratum or leave it undefined, and returns the choice in a
 * result bundle under STRATUM_ARGUMENT_KEY that stratum() reads back. A tap on row i sends
 * stratumValues[i], so the values array and the labels derived from it must stay in the same
 * order.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.core.os.bundleOf
import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.Stratum
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment
import ch.elvinix.florapp.util.Strings

class SelectStratumDialog : BaseDialogFragment() {

    @Suppress("DEPRECATION")
    override fun onCreateDialog(bundle: Bundle?): Dialog {
        super.onCreateDialog(bundle)

        // Row 0 is null and is shown with the undefined label. Picking it stores a null value
        // under the key.
        val stratumValues = arrayOf(
            null,
            Stratum.TREE_LAYER,
            Stratum.SHRUB_LAYER,
            Stratum.HERBACEOUS_LAYER,
            Stratum.MOSS_LAYER
        )

        val stratumNames = stratumValues.map { if (it != null) Strings.stratum(requireContext(), it) else getString(R.string.undefined) }

        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.select_stratum_title)
            .setAdapter(ArrayAdapter(requireContext(), R.layout.simple_list_item, stratumNames)) { _, which ->
                setResult(
                    Activity.RESULT_OK,
                    bundleOf(
                        STRATUM_ARGUMENT_KEY to stratumValues[which]
                    )
                )
            }
            .create()
    }

    companion object {

        private const val STRATUM_ARGUMENT_KEY = "stratum"

        /**
         * Null means undefined, a missing key or a value of another type. Java code can call it as
         * a static method on the class.
         */
        @JvmStatic
        fun stratum(bundle: Bundle): Stratum? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getSerializable(STRATUM_ARGUMENT_KEY, Stratum::class.java)
            } else {
                @Suppress("DEPRECATION") bundle.getSerializable(STRATUM_ARGUMENT_KEY) as? Stratum
            }
    }
}
