/*
 * Lists recent survey surface values, each shown as a compact label with the survey_m2 unit
 * string, and returns the raw numeric value of the tapped row. Labels come from formatCompact, but
 * the bundle gets recentSurveySurfaces[which], which surface() decodes as a Double.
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
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment
import ch.elvinix.florapp.util.extension.formatCompact

class SelectSurveySurfaceDialog : BaseDialogFragment() {

    @Suppress("DEPRECATION")
    override fun onCreateDialog(bundle: Bundle?): Dialog {
        super.onCreateDialog(bundle)

        val recentSurveySurfaces = DependencyProvider
            .domainService(requireContext())
            .recentSurveySurfaces(20)

        // Resolved once and passed to formatCompact for every row.
        val unit = getString(R.string.survey_m2)
        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.select_surface_title)
            .setAdapter(
                ArrayAdapter(
                    requireContext(),
                    R.layout.simple_list_item,
                    recentSurveySurfaces.map { it.formatCompact(unit) }
                )
            ) { _, which ->
                setResult(
                    Activity.RESULT_OK,
                    bundleOf(
                        SURFACE_ARGUMENT_KEY to recentSurveySurfaces[which]
                    )
                )
            }
            .create()
    }

    companion object {

        private const val SURFACE_ARGUMENT_KEY = "surface"

        /**
         * Double::class.javaObjectType is the boxed java.lang.Double class that the bundle holds.
         * The result is null when the key is missing or holds another type.
         */
        @JvmStatic
        fun surface(bundle: Bundle): Double? {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getSerializable(SURFACE_ARGUMENT_KEY, Double::class.javaObjectType)
            } else {
                @Suppress("DEPRECATION")
                bundle.getSerializable(SURFACE_ARGUMENT_KEY) as? Double
            }
        }
    }
}
