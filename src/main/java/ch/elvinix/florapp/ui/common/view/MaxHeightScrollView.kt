/*
 * A ScrollView whose height can be capped by the maxHeight XML attribute. The cap, read once at
 * construction, replaces the parent's height constraint during measuring.
 */
package ch.elvinix.florapp.ui.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ScrollView

import ch.elvinix.florapp.R

class MaxHeightScrollView(context: Context, attrs: AttributeSet) : ScrollView(context, attrs) {
    private var maxHeightPx: Int = 0

    init {
        context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView).run {
            // The attribute defaults to 0, which means no cap. The finally block recycles the
            // typed array even if reading the dimension throws.
            maxHeightPx = try {
                getDimensionPixelSize(R.styleable.MaxHeightScrollView_maxHeight, 0)
            } finally {
                recycle()
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With a cap of 300 px, the parent's spec is ignored and replaced by AT_MOST 300, so
        // content of 500 px measures at 300 and scrolls. Shorter content keeps its own height.
        val measureSpec = if (maxHeightPx > 0) {
            View.MeasureSpec.makeMeasureSpec(maxHeightPx, View.MeasureSpec.AT_MOST)
        } else {
            heightMeasureSpec
        }

        super.onMeasure(widthMeasureSpec, measureSpec)
    }
}
