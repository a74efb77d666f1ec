/*
 * Offers the fertility entries supplied by the domain service, preceded by an undefined entry.
 * Each entry is labelled with its code in bold followed by its name. The chosen entry, or null,
 * goes to setResult with RESULT_OK under the "fertility" key, and the companion reader recovers it
 * from the bundle. The items list is built once per dialog creation and is used both for the
 * labels and for the tap lookup.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity.RESULT_OK
import android.app.Dialog
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannedString
import android.text.style.StyleSpan
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.domain.model.Fertility
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment

class SelectFertilityDialog : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        // Prepending null makes row 0 the undefined choice and shifts each domain entry down by
        // one position.
        val items: List<Fertility?> = listOf(null) + DependencyProvider.domainService(requireContext()).fertilities()
        val adapter =
            ArrayAdapter(requireContext(), R.layout.simple_list_item, items.map { fertility ->
                if (fertility != null) {
                    SpannableString(fertility.code + " " + fertility.name).apply {
                        // The bold span covers only the code prefix: for code "F2" and name
                        // "Seeds" the text is "F2 Seeds", and the span runs from 0 to 2, so the
                        // space and the name stay plain.
                        setSpan(StyleSpan(Typeface.BOLD), 0, fertility.code.length, 0)
                    }
                } else {
                    // Wrapping the undefined label as SpannedString keeps both branches as spanned
                    // text, so the adapter holds one element type.
                    SpannedString(getString(R.string.undefined))
                }
            })
        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.select_fertility_title)
            .setAdapter(adapter) { _: AlertDialog, which: Int ->
                setResult(RESULT_OK, bundleOf("fertility" to items[which]))
            }.create()
    }

    companion object {
        @JvmStatic
        fun fertility(bundle: Bundle): Fertility? {
            // On API 33 and later the typed overload is used; older versions use a safe cast, so
            // an absent key yields null.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getSerializable("fertility", Fertility::class.java)
            } else {
                bundle.getSerializable("fertility") as? Fertility
            }
        }
    }
}
