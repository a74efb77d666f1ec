/*
 * Presents cover quality choices with a leading null entry labelled undefined and reports the
 * tapped one through setResult with RESULT_OK. The result key is the property name taken from
 * SelectCoverQualityModel::quality. The same expression is used when writing the result and in the
 * companion reader, so the two keys always match.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.core.os.bundleOf
import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.CoverQuality
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment
import ch.elvinix.florapp.util.Strings

class SelectCoverQualityDialog : BaseDialogFragment() {

    companion object {

        @JvmStatic
        fun quality(data: Bundle): CoverQuality? {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The typed overload exists from API 33; below that, a safe cast returns null for
                // a missing key or for the null entry.
                data.getSerializable(SelectCoverQualityModel::quality.name, CoverQuality::class.java)
            } else {
                data.getSerializable(SelectCoverQualityModel::quality.name) as? CoverQuality
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        super.onCreateDialog(savedInstanceState)

        // The order here sets the row order, and the click handler maps position i straight back
        // into this array.
        val items = arrayOf(
            null,
            CoverQuality.GOOD,
            CoverQuality.MEDIUM,
            CoverQuality.BAD
        )

        val adapter = ArrayAdapter(
            requireContext(), R.layout.simple_list_item,
            items.map {
                if (it != null) Strings.coverQuality(requireContext(), it)
                else getString(R.string.undefined)
            }
        )

        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.select_cover_quality_title)
            .setAdapter(adapter) { _, i -> setResult(Activity.RESULT_OK, bundleOf(SelectCoverQualityModel::quality.name to items[i])) }
            .create()
    }
}
