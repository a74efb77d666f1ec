package ch.elvinix.florapp.util.extension

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.android.material.tabs.TabLayout

/**
 * Shares the full width among the tabs in proportion to the width of their content, so that long
 * titles get more room than short ones. For a TabLayout in fixed mode.
 */
fun TabLayout.proportionalTabs() {
    val tabStrip = getChildAt(0) as? ViewGroup ?: return
    for (i in 0 until tabStrip.childCount) {
        val tabView = tabStrip.getChildAt(i)
        tabView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        (tabView.layoutParams as? LinearLayout.LayoutParams)?.let { layoutParams ->
            layoutParams.width = 0
            layoutParams.weight = tabView.measuredWidth.toFloat()
            tabView.layoutParams = layoutParams
        }
    }
}
