/*
 * Shows a one-choice list of threat levels and passes the tapped one to setResult under
 * "threatLevel". The companion function reads it back from the result bundle.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.core.os.bundleOf
import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.missions.ThreatLevel
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment
import ch.elvinix.florapp.util.Strings

class SelectThreatLevelDialog : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        // The order here is the order of the rows. Index 0 is null, shown as "undefined". UNKNOWN
        // is a real choice, separate from that null row.
        val threatLevels = arrayOf(null, ThreatLevel.NONE, ThreatLevel.LIGHT, ThreatLevel.MEDIUM, ThreatLevel.STRONG, ThreatLevel.UNKNOWN)

        val adapter = ArrayAdapter(requireContext(), R.layout.simple_list_item,
            threatLevels.map { threatLevel -> threatLevel?.let { Strings.threatLevel(requireContext(), it) } ?: getString(R.string.undefined) })

        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.mission_report_threat_level)
            .setAdapter(adapter) { _, which ->
                setResult(Activity.RESULT_OK, bundleOf("threatLevel" to threatLevels[which]))
            }
            .create()
    }

    companion object {

        /**
         * On API 33 and later the typed lookup is used. Older versions fall back to the untyped
         * call, and a safe cast turns a value of the wrong type into null.
         */
        fun threatLevel(bundle: Bundle): ThreatLevel? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) bundle.getSerializable("threatLevel", ThreatLevel::class.java)
            else bundle.getSerializable("threatLevel") as? ThreatLevel
    }
}
