/*
 * Lists wood types from the domain service, with a null "undefined" row first, and passes the
 * tapped one to setResult under "woodType". The companion function reads it back.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.core.os.bundleOf
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.domain.model.WoodType
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment

class SelectWoodTypeDialog : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        // The null at the front makes the "undefined" row possible, and it moves each service
        // entry down one position.
        val woodTypes = listOf(null) + DependencyProvider.domainService(requireContext()).woodTypes()

        // Each row shows the type's name, and the null row shows the undefined string. The labels
        // keep the order of woodTypes.
        val adapter = ArrayAdapter(
            requireContext(), R.layout.simple_list_item,
            woodTypes.map { woodType -> woodType?.name ?: getString(R.string.undefined) }
        )

        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.select_wood_type_title)
            .setAdapter(adapter) { _, which ->
                setResult(Activity.RESULT_OK, bundleOf("woodType" to woodTypes[which]))
            }
            .create()
    }

    companion object {

        /**
         * The typed lookup is used on API 33 and later. Earlier versions use the untyped lookup
         * with a safe cast, so a wrong type gives null there.
         */
        @JvmStatic
        fun woodType(bundle: Bundle): WoodType? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) bundle.getSerializable("woodType", WoodType::class.java)
            else bundle.getSerializable("woodType") as? WoodType
    }
}
