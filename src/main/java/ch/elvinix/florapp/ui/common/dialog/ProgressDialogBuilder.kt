/*
 * Builds a progress dialog from ProgressDialogBinding, using either a determinate layout with
 * title, bar and percentage or an indeterminate layout showing only a message. Settings are kept
 * in fields and applied only in create, which hides the unused views and sets the binding root as
 * the dialog's view. After showing, the setProgress extension updates the determinate bar.
 */
package ch.elvinix.florapp.ui.common.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import ch.elvinix.florapp.R
import ch.elvinix.florapp.databinding.ProgressDialogBinding
import ch.elvinix.florapp.ui.common.view.ViewUtils

class ProgressDialogBuilder(private val context: Context) {

    private var determinate = false

    /**
     * Upper bound of the determinate bar; the percentage text shows the raw progress value, so the
     * two agree only while this stays 100.
     */
    private var max = 100

    private val builder = AlertDialog.Builder(context)

    private var cancellable = false

    private var title: CharSequence? = null

    fun setTitle(id: Int): ProgressDialogBuilder {
        title = context.getString(id)
        return this
    }

    fun setDeterminate(determinate: Boolean): ProgressDialogBuilder {
        this.determinate = determinate
        return this
    }

    fun setOnCancelListener(listener: (AlertDialog) -> Unit): ProgressDialogBuilder {
        // Marks the dialog cancellable, so create skips the extra bottom padding; the Cancel
        // button and a back press both call the listener.
        cancellable = true
        builder.setCancelable(true)
        builder.setOnCancelListener { listener(it as AlertDialog) }
        builder.setNegativeButton(R.string.cancel) { dialog, _ -> listener(dialog as AlertDialog) }

        return this
    }

    fun create(): AlertDialog {
        val binding = ProgressDialogBinding.inflate(LayoutInflater.from(context))

        if (determinate) {
            binding.title.text = title
            binding.message.visibility = View.GONE
            binding.indeterminateProgress.visibility = View.GONE
            binding.determinateProgress.max = this.max
            binding.percentage.text = "0%"
        } else {
            // In indeterminate mode the title text is shown as the message instead.
            binding.message.text = title
            binding.title.visibility = View.GONE
            binding.determinateProgress.visibility = View.GONE
            binding.percentage.visibility = View.GONE
        }

        if (!cancellable) {
            builder.setCancelable(false)
            // With no Cancel button below, the theme's preferred dialog padding is added under the
            // content.
            val padding = ViewUtils.dimensionFromAttribute(context, androidx.appcompat.R.attr.dialogPreferredPadding)
            binding.root.setPadding(binding.root.paddingLeft, binding.root.paddingTop, binding.root.paddingRight, padding)
        }

        builder.setView(binding.root)

        return builder.create()
    }

    fun show(): AlertDialog {
        val dialog = create()
        dialog.show()

        return dialog
    }

}
