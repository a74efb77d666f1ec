/*
 * Shows a one-time tutorial sequence that highlights views of an activity. `addShowcase` skips any
 * key already marked in the private "showcases" preferences for this activity class. `show` runs
 * the collected targets in the order they were added. A step or a cancel marks that target's id,
 * so it is not shown again. Every `addShowcase` call must come before `show`.
 */
package ch.elvinix.florapp.util

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.annotation.StringRes
import ch.elvinix.florapp.R
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetSequence

class ShowcaseSequence(private val activity: Activity) {
    private val showcases = mutableListOf<Showcase>()
    private val sharedPreferences = activity.getSharedPreferences("showcases", Context.MODE_PRIVATE)

    fun addShowcase(key: String, target: View, @StringRes title: Int, @StringRes description: Int) {
        addShowcase(key, target, activity.getString(title), activity.getString(description))
    }

    fun addShowcase(key: String, target: View, title: String, description: String) {
        // The id is prefixed with the activity's simple class name, so the same key used in two
        // activities is tracked separately.
        val id = "${activity::class.simpleName}_$key"

        // A showcase that was already seen is never added, so `show` presents only the new ones.
        if (sharedPreferences.getBoolean(id, false)) {
            return
        }

        val tapTarget = TapTarget.forView(target, title, description)
            .outerCircleColor(R.color.accent)
            .outerCircleAlpha(0.96f)
            .descriptionTextSize(16)

        showcases.add(
            Showcase(id, tapTarget)
        )
    }

    fun show() {
        TapTargetSequence(activity)
            .targets(showcases.map { it.tapTarget })
            .listener(object : TapTargetSequence.Listener {
                override fun onSequenceFinish() {
                }

                override fun onSequenceStep(tapTarget: TapTarget, clicked: Boolean) {
                    // Looks the id up by matching the `TapTarget`. `apply()` writes the flag in
                    // the background.
                    showcases.find { it.tapTarget == tapTarget }?.let {
                        sharedPreferences.edit().putBoolean(it.id, true).apply()
                    }
                }

                // Dismissing counts as seen. Only the canceled target is marked here.
                override fun onSequenceCanceled(tapTarget: TapTarget) {
                    showcases.find { it.tapTarget == tapTarget }?.let {
                        sharedPreferences.edit().putBoolean(it.id, true).apply()
                    }
                }
            })
            .start()
    }

    private class Showcase(
        val id: String,
        val tapTarget: TapTarget,
    )
}
