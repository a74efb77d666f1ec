/*
 * Offers a two-item choice of specimen kind, chosen by whether pictures exist, and returns the
 * picked Specimen in a result bundle that specimen reads back. The one-argument constructor stores
 * the flag in arguments. onCreateDialog reads the flag and builds both the labels and the lookup
 * array in the same order.
 */
package ch.elvinix.florapp.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.widget.ArrayAdapter

import androidx.core.os.bundleOf

import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.Specimen
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder
import ch.elvinix.florapp.ui.common.dialog.BaseDialogFragment
import ch.elvinix.florapp.util.Strings

class SelectSpecimenDialog : BaseDialogFragment {

    constructor()

    /**
     * Arguments must be set this way before the dialog is shown. With the no-argument constructor
     * and no arguments, requireArguments throws in onCreateDialog.
     */
    constructor(withPictures: Boolean) : this() {
        arguments = bundleOf(WITH_PICTURES_KEY to withPictures)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        val withPictures = requireArguments().getBoolean(WITH_PICTURES_KEY)
        // With pictures the options are PICTURE and PICTURE_AND_HERBARIUM_RECORD, otherwise NONE
        // and HERBARIUM_RECORD. Tapping the second row with pictures returns
        // PICTURE_AND_HERBARIUM_RECORD.
        val specimens = if (withPictures) arrayOf(
            Specimen.PICTURE, Specimen.PICTURE_AND_HERBARIUM_RECORD
        ) else arrayOf(
            Specimen.NONE, Specimen.HERBARIUM_RECORD
        )

        val adapter = ArrayAdapter(requireContext(), R.layout.simple_list_item, specimens.map {
            // Labels come from Strings.specimen in array order, so row n shows specimens[n].
            Strings.specimen(requireContext(), it)
        })

        return AlertDialogBuilder(requireContext())
            .setTitle(R.string.select_specimen_title)
            .setAdapter(adapter) { _, which ->
                setResult(Activity.RESULT_OK, bundleOf(SPECIMEN_KEY to specimens[which]))
            }
            .create()
    }

    companion object {
        @JvmStatic
        fun specimen(args: Bundle) = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) args.getSerializable(
            SPECIMEN_KEY,
            Specimen::class.java
        ) else {
            @Suppress("DEPRECATION") args.getSerializable(SPECIMEN_KEY)
        }) as Specimen

        private const val WITH_PICTURES_KEY = "withPictures"
        private const val SPECIMEN_KEY = "specimen"
    }
}
