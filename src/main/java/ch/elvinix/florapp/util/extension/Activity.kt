/*
 * Activity helpers that open a URL in an app able to handle it, or show a Snackbar on the window's
 * decor view with up to five text lines.
 */
package ch.elvinix.florapp.util.extension

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import ch.elvinix.florapp.R
import com.google.android.material.R as MaterialR
import com.google.android.material.snackbar.Snackbar

fun Activity.openUrlInBrowser(url: String) {
    val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    // If no activity resolves the intent, a short Snackbar with a string resource is shown
    // instead.
    if (browserIntent.resolveActivity(packageManager) != null) {
        startActivity(browserIntent)
    } else {
        Snackbar.make(
            window.decorView,
            getString(R.string.observation_no_browser),
            Snackbar.LENGTH_SHORT
        ).show()
    }
}

fun Activity.showSnackbar(msg: String, duration: Int) {
    val snackbar = Snackbar.make(window.decorView, msg, duration)
    // The safe call skips the line limit if the view is missing.
    snackbar.view.findViewById<TextView>(MaterialR.id.snackbar_text)?.maxLines = 5
    snackbar.show()
}
