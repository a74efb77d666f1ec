/*
 * Lays out children in a grid of three equal columns, so three visible children of full column
 * width fill one row. `onMeasure` gives each child an exact width and height derived from the
 * column width minus its margins, and both passes move a cursor across the row, wrapping when the
 * next child would reach the right bound. `onLayout` centers each child vertically within its row.
 * Children must carry `MarginLayoutParams`, which the three `generateLayoutParams` overrides
 * supply.
 */
package ch.elvinix.florapp.ui.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import kotlin.math.max
import kotlin.math.min

class SquareLayout(context: Context, attributeSet: AttributeSet) :
    ViewGroup(context, attributeSet) {

    /**
     * Supplying `MarginLayoutParams` everywhere keeps the casts in `onMeasure` and `onLayout`
     * valid.
     */
    override fun generateDefaultLayoutParams(): ViewGroup.LayoutParams {
        return MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT)
    }

    override fun generateLayoutParams(p: ViewGroup.LayoutParams): ViewGroup.LayoutParams {
        return MarginLayoutParams(p)
    }

    override fun generateLayoutParams(attrs: AttributeSet): ViewGroup.LayoutParams {
        return MarginLayoutParams(context, attrs)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width comes only from the parent's spec; the height is computed from the children
        // below.
        val width = getDefaultSize(0, widthMeasureSpec)

        val columns = 3
        // Integer division drops the remainder: an inner width of 302 gives columns of 100.
        val columnSize = (width - paddingLeft - paddingRight) / columns
        // The 2 pixels of slack equal the largest possible remainder of dividing by three. So
        // after three full columns the cursor, at `paddingLeft + 3 * columnSize`, is never below
        // this bound. For example, width 302 with no padding gives a bound of 300, and the third
        // child reaches exactly 300, so the row wraps.
        val rightBound = width - paddingRight - 2
        var x: Int = paddingLeft
        var y = paddingTop
        var actualHeight = 0
        val count = childCount
        for (i in 0 until count) {
            val view = getChildAt(i)
            if (view.visibility == GONE) {
                continue
            }
            val params = view.layoutParams as MarginLayoutParams
            var childWidth = columnSize - params.leftMargin - params.rightMargin
            var childHeight: Int =
                columnSize - params.leftMargin - params.rightMargin // Make size quadratic
            // An explicit width or height in the layout params can only shrink the cell, never
            // enlarge it.
            if (params.width >= 0) childWidth =
                min(childWidth, params.width)
            // A `wrap_content` or `match_parent` size is negative, so it keeps the column-derived
            // size.
            if (params.height >= 0) childHeight = childHeight.coerceAtMost(params.height)
            view.measure(
                MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY)
            )
            val bottom: Int = y + view.measuredHeight + params.topMargin + params.bottomMargin
            // The measured height is the lowest bottom edge of any child, including its bottom
            // margin.
            if (bottom > actualHeight) actualHeight = bottom
            if (x + view.measuredWidth + params.leftMargin + params.rightMargin < rightBound) {
                x += view.measuredWidth + params.leftMargin + params.rightMargin
            } else {
                x = paddingLeft
                // The next row starts below the child that wrapped the row, measured with its own
                // height and margins.
                y += view.measuredHeight + params.topMargin + params.bottomMargin
            }
        }
        setMeasuredDimension(width, actualHeight + paddingBottom)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val rightBound = measuredWidth - paddingRight - 2
        var x: Int = paddingLeft
        var y = paddingTop
        val count = childCount
        var maxHeightInRow = 0
        for (i in 0 until count) {
            // Every third index, GONE children included, starts a new row height. It is the
            // tallest child of the three from this index on.
            if (i % 3 == 0) {
                maxHeightInRow = 0
                for (rowIndex in i until min(i + 3, childCount)) {
                    val rowParams = getChildAt(rowIndex).layoutParams as MarginLayoutParams
                    maxHeightInRow = max(
                        maxHeightInRow,
                        getChildAt(rowIndex).measuredHeight + rowParams.topMargin + rowParams.bottomMargin
                    )
                }
            }
            val view = getChildAt(i)
            if (view.visibility == GONE) {
                continue
            }
            val params = view.layoutParams as MarginLayoutParams
            // Centers the child in its row. A 60-pixel child in an 80-pixel row gets an offset of
            // (80 - 60) / 2 = 10.
            var heightOffset = (maxHeightInRow - (view.measuredHeight + params.topMargin + params.bottomMargin)) / 2
            // A negative top margin shifts the child further up by that amount.
            if (params.topMargin < 0) heightOffset += params.topMargin
            view.layout(
                x + params.leftMargin,
                y + heightOffset,
                x + view.measuredWidth + params.leftMargin,
                y + view.measuredHeight + heightOffset
            )
            if (x + view.measuredWidth + params.leftMargin + params.rightMargin < rightBound) {
                x += view.measuredWidth + params.leftMargin + params.rightMargin
            } else {
                x = paddingLeft
                // Each row here advances by the tallest child of its group of three.
                y += maxHeightInRow
            }
        }
    }
}
