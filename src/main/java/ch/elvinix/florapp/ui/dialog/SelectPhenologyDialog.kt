/*
 * Lets the user choose a Phenology from the values that one PhenologyType allows, including an
 * undefined choice wherever that list holds null. The type travels in the fragment arguments, set
 * by the one-argument constructor, and onCreateDialog reads it back with requireArguments. The
 * chosen value, possibly null, is returned under "phenology" and read back by phenology().
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity.RESULT_OK
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.core.os.bundleOf
import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.Phenology
import ch.elvinix.florapp.domain.model.PhenologyType
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment
import ch.elvinix.florapp.util.Strings

class SelectPhenologyDialog : BaseDialogFragment {

    companion object {

        /**
         * Returns null when the entry holds null. It also returns null when the entry is absent or
         * is not a Phenology, through the as? cast before API 33.
         */
        @JvmStatic
        fun phenology(bundle: Bundle): Phenology? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getSerializable("phenology", Phenology::class.java)
            } else {
                bundle.getSerializable("phenology") as? Phenology
            }
    }

    /**
     * The framework uses this no-argument constructor when it recreates the fragment. The type
     * then comes from the saved arguments, so onCreateDialog needs them to be present.
     */
    constructor()

    constructor(phenologyType: PhenologyType) : this() {
        arguments = bundleOf("phenologyType" to phenologyType)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        val args = requireArguments()
        val phenologyType: PhenologyType =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                args.getSerializable("phenologyType", PhenologyType::class.java) as PhenologyType
            } else {
                args.getSerializable("phenologyType") as PhenologyType
            }

        val phenologies = phenologyType.phenologyValues()

        val adapter = ArrayAdapter(
            requireContext(),
            R.layout.simple_list_item,
            phenologies.map { p ->
                if (p != null) Strings.phenology(requireContext(), p) else getString(R.string.undefined)
            },
        )

        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.select_phenology_title)
            .setAdapter(adapter) { _, which ->
                setResult(RESULT_OK, bundleOf("phenology" to phenologies[which]))
            }
            .create()
    }
}
