/*
 * Relative layout whose optional maxWidth and maxHeight attributes cap its measured size, and
 * which shows its content description as a cheat sheet on long click.
 */
package ch.elvinix.florapp.ui.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import ch.elvinix.florapp.R

class RelativeLayoutEx(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {

    private var maxWidthPx: Int
    private var maxHeightPx: Int

    init {
        setOnLongClickListener { view -> this.onLongClick(view) }

        context.obtainStyledAttributes(attrs, R.styleable.RelativeLayoutEx).run {
            try {
                maxWidthPx = getDimensionPixelSize(R.styleable.RelativeLayoutEx_maxWidth, 0)
                maxHeightPx = getDimensionPixelSize(R.styleable.RelativeLayoutEx_maxHeight, 0)
            } finally {
                recycle()
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A positive maximum replaces the parent's spec entirely with AT_MOST that size; zero, the
        // default when the attribute is unset, keeps the parent's spec.
        val newWidthMeasureSpec = if (maxWidthPx > 0) MeasureSpec.makeMeasureSpec(maxWidthPx, MeasureSpec.AT_MOST) else widthMeasureSpec
        val newHeightMeasureSpec = if (maxHeightPx > 0) MeasureSpec.makeMeasureSpec(maxHeightPx, MeasureSpec.AT_MOST) else heightMeasureSpec
        super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec)
    }

    private fun onLongClick(view: View): Boolean {
        ViewUtils.showCheatSheet(view, contentDescription)
        // Returning true consumes the long click.
        return true
    }
}
