/*
 * Sets the determinate bar and percentage text of a shown progress dialog; if the window or either
 * view is missing, that update is skipped.
 */
@file:JvmName("ProgressDialogBuilderKt")

package ch.elvinix.florapp.ui.common.dialog

import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import ch.elvinix.florapp.R

fun AlertDialog.setProgress(progress: Int) {
    val progressView = this.window?.findViewById<ProgressBar>(R.id.determinate_progress)
    val textView = this.window?.findViewById<TextView>(R.id.percentage)

    progressView?.progress = progress
    textView?.text = "$progress%"
}
