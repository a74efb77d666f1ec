/*
 * A button that narrows its measured width when its text wraps. The wrapped layout keeps the full
 * available width, so the button is shrunk to its widest line.
 */
package ch.elvinix.florapp.ui.common.view

import android.content.Context
import android.text.Layout
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatButton

import kotlin.math.ceil
import kotlin.math.max

class MultilineButton(context: Context, attrs: AttributeSet) : AppCompatButton(context, attrs) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // A single line needs no change. For two or more, a layout width of 300 and a widest line
        // of 241.3, rounded up to 242, make diff 58, so the measured width drops by 58 pixels
        // while the height stays the same.
        layout?.let {
            if (it.lineCount >= 2) {
                val maxLineWidth = ceil(it.getMaxLineWidth())
                val diff = it.width - maxLineWidth
                super.setMeasuredDimension(measuredWidth - diff.toInt(), measuredHeight)
            }
        }
    }

    /**
     * Returns the largest width of any line, or 0 when the layout has no lines.
     */
    private fun Layout.getMaxLineWidth(): Float =
        0.until(lineCount)
            .map {
                getLineWidth(it)
            }
            .reduceOrNull { acc, lineWidth ->
                max(acc, lineWidth)
            }
            ?: 0f
}
