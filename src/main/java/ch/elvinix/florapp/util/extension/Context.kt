package ch.elvinix.florapp.util.extension

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import androidx.appcompat.app.AppCompatActivity

/**
 * The activity this context belongs to, unwrapping context wrappers (as views get them); null
 * when there is none.
 */
fun Context.getActivity(): Activity? {
    var context: Context? = this
    while (context is ContextWrapper) {
        if (context is Activity) {
            return context
        }
        context = context.baseContext
    }
    return null
}

fun Context.getAppCompatActivity(): AppCompatActivity? = getActivity() as? AppCompatActivity

fun Context.getApplication(): Application = applicationContext as Application
