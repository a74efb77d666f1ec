/*
 * Lets the user choose which attributes, location and time, carry over when an observation is
 * copied, and returns the chosen set in a result bundle. The checkboxes in onCreateDialog update a
 * mutable EnumSet, the positive button stores it under the "attributes" key, and
 * Bundle.attributes() reads it back.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import androidx.core.os.bundleOf
import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.Attribute
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment
import java.util.EnumSet

/**
 * Class to create the attribute dialog when copying an observation into a new one.
 * Provides a checkbox view where the user can select which attributes to copy.
 */
class DuplicateObservationDialog : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        // The order of this list must match attributesText and attributesSelected, because the
        // click callback maps the row index which straight to attributes[which]; for example,
        // tapping row 1 toggles TIME.
        val attributes = listOf(Attribute.LOCATION, Attribute.TIME)
        val attributesText = arrayOf(
            getString(R.string.attribute_location),
            getString(R.string.attribute_time)
        )
        // Both attributes start in the set, so every checkbox starts checked, and confirming
        // without changes copies both location and time.
        val attributesChoices = EnumSet.copyOf(attributes)
        val attributesSelected = booleanArrayOf(
            attributesChoices.contains(Attribute.LOCATION),
            attributesChoices.contains(Attribute.TIME)
        )

        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.duplicate_observation_title)
            .setMultiChoiceItems(attributesText, attributesSelected) { _, which, checked ->
                when (checked) {
                    true -> attributesChoices.add(attributes[which])
                    false -> attributesChoices.remove(attributes[which])
                }
            }
            .setPositiveButton(R.string.duplicate_observation_duplicate) {
                setResult(Activity.RESULT_OK, bundleOf(KEY_ATTRIBUTES_REQUEST_KEY to attributesChoices))
            }
            .setNegativeButton(R.string.cancel)
            .create()
    }

    companion object {
        private const val KEY_ATTRIBUTES_REQUEST_KEY = "attributes"

        /**
         * Extract the result after the dialog finishes.
         *
         * @return the chosen attributes.
         */
        @JvmStatic
        fun Bundle.attributes(): EnumSet<Attribute> =
            when {
                // Android 13 and later use the typed getSerializable, while older versions fall
                // back to the deprecated untyped call; either result is cast unchecked to
                // EnumSet<Attribute>.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
                    getSerializable(KEY_ATTRIBUTES_REQUEST_KEY, EnumSet::class.java)

                else ->
                    @Suppress("DEPRECATION")
                    getSerializable(KEY_ATTRIBUTES_REQUEST_KEY)
            } as EnumSet<Attribute>
    }
}
