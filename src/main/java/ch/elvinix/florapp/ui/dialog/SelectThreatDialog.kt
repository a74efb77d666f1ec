/*
 * Shows a one-choice list of threat answers and passes the tapped one to setResult under the key
 * "threat". The companion's reader gets it back out of the result bundle.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.core.os.bundleOf
import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.missions.Threat
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment
import ch.elvinix.florapp.util.Strings

class SelectThreatDialog : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        // The leading null is the "undefined" row, so choosing it returns null and can clear a
        // threat that was set earlier.
        val threats = arrayOf(null, Threat.NO, Threat.YES, Threat.YES_ACTION_REQUIRED)

        val adapter = ArrayAdapter(requireContext(), R.layout.simple_list_item,
            threats.map { threat -> threat?.let { Strings.threat(requireContext(), it) } ?: getString(R.string.undefined) })

        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.mission_report_threat)
            .setAdapter(adapter) { _, which ->
                setResult(Activity.RESULT_OK, bundleOf("threat" to threats[which]))
            }
            .create()
    }

    companion object {

        /**
         * Gives null both for the undefined row and for a missing key, so callers cannot tell
         * these two cases apart.
         */
        fun threat(bundle: Bundle): Threat? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) bundle.getSerializable("threat", Threat::class.java)
            else bundle.getSerializable("threat") as? Threat
    }
}
