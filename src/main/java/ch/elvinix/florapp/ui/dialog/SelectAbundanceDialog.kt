/*
 * Lets the user pick one of a given AbundanceType's abundanceElements, under a title resource that
 * defaults to select_abundance_title. Null elements are listed with the undefined text. The chosen
 * element, null included, is reported with RESULT_OK under "abundance", and the companion
 * abundance reads it back.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.Abundance
import ch.elvinix.florapp.domain.model.AbundanceType
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment
import ch.elvinix.florapp.util.Strings

class SelectAbundanceDialog : BaseDialogFragment {
    constructor()

    @JvmOverloads
    constructor(type: AbundanceType, @StringRes title: Int = R.string.select_abundance_title) : this() {
        arguments = bundleOf("title" to title, "abundanceType" to type)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        val arguments = requireArguments()
        val abundanceType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            arguments.getSerializable("abundanceType", AbundanceType::class.java) as AbundanceType
        else @Suppress(
            "DEPRECATION"
        ) arguments.getSerializable("abundanceType") as AbundanceType
        val data = abundanceType.abundanceElements
        // Labels are built by mapping data in order, so which in the click callback indexes the
        // same element. For example, a list of [null, a] shows the undefined text first, and
        // tapping it returns null.
        val adapter = ArrayAdapter(
            requireContext(),
            R.layout.simple_list_item,
            data.map { it?.let { abundance -> Strings.abundance(requireContext(), abundance) } ?: getString(R.string.undefined) })
        return AlertDialogBuilder(requireContext())
            .setTitle(arguments.getInt("title"))
            .setAdapter(adapter) { _, which ->
                setResult(Activity.RESULT_OK, bundleOf("abundance" to data[which]))
            }
            .create()
    }

    companion object {
        @JvmStatic
        fun abundance(arguments: Bundle): Abundance? {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                arguments.getSerializable("abundance", Abundance::class.java)
            else @Suppress(
                "DEPRECATION"
            ) (arguments.getSerializable("abundance") as? Abundance)
        }
    }
}
