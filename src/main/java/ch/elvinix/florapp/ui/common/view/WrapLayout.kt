/*
 * Lays out its non-GONE children left to right and wraps to a new row when the next child would
 * exceed the content width, with horizontal and vertical gaps read from XML attributes. onMeasure
 * measures every child, computes each one's top-left corner and stores the result in viewLayout;
 * onLayout only applies those stored corners, so it relies on a preceding onMeasure. The measured
 * width is always the full size from the width spec, and the height is the stacked rows plus gaps
 * and padding.
 */
package ch.elvinix.florapp.ui.common.view

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import ch.elvinix.florapp.R

open class WrapLayout(context: Context, attrs: AttributeSet) : ViewGroup(context, attrs) {

    /**
     * Gap in pixels between neighbors in one row; defaults to 0 when the attribute is missing.
     */
    private var horizontalSpacing: Int = 0
    private var verticalSpacing: Int = 0
    /**
     * Positions from the latest onMeasure, consumed by onLayout; empty until the first measure.
     */
    private var viewLayout: List<LayoutInfo> = listOf()

    init {
        // Reads both spacing attributes from the XML, then recycles the typed array.
        context.theme.obtainStyledAttributes(attrs, R.styleable.WrapLayout, 0, 0).apply {
            horizontalSpacing = getDimensionPixelSize(R.styleable.WrapLayout_horizontalSpacing, 0)
            verticalSpacing = getDimensionPixelSize(R.styleable.WrapLayout_verticalSpacing, 0)
        }.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        val height = MeasureSpec.getSize(heightMeasureSpec) - paddingTop - paddingBottom
        // Children may take up to the content width. For height, AT_MOST passes on the content
        // height, while any other mode, EXACTLY included, lets children pick their own height.
        val childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST)
        val childHeightMeasureSpec = when (MeasureSpec.getMode(heightMeasureSpec)) {
            MeasureSpec.AT_MOST -> MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
            else -> MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        }

        val layout = mutableListOf<LayoutInfo>()
        var offsetX = 0
        var offsetY = 0
        var rowHeight = 0

        visibleViews().forEach { c ->
            c.measure(childWidthMeasureSpec, childHeightMeasureSpec)
            // The first child in a row gets no leading gap.
            val spacing = if (offsetX > 0) horizontalSpacing else 0
            // Example: content width 300, spacing 10, 200 used; a 100-wide child needs 310 > 300,
            // so it opens a new row at x = paddingLeft.
            if (offsetX + spacing + c.measuredWidth > width) {
                // start a new row
                offsetX = c.measuredWidth
                // The new row starts below the previous row's tallest child plus verticalSpacing.
                offsetY += rowHeight + verticalSpacing
                rowHeight = c.measuredHeight
                layout.add(LayoutInfo(c, Point(paddingLeft, offsetY + paddingTop)))
            } else {
                layout.add(LayoutInfo(c, Point(offsetX + spacing + paddingLeft, offsetY + paddingTop)))
                offsetX += spacing + c.measuredWidth
                rowHeight = maxOf(rowHeight, c.measuredHeight)
            }
        }

        // Adds the last row's height; with no visible children only the vertical padding remains.
        val h = offsetY + rowHeight + paddingTop + paddingBottom
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), h)
        viewLayout = layout
    }

    /**
     * Stored positions already include padding and are relative to this view, so the bounds
     * arguments are not needed.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        viewLayout.forEach { layout ->
            layout.view.layout(layout.pos.x, layout.pos.y, layout.pos.x + layout.view.measuredWidth, layout.pos.y + layout.view.measuredHeight)
        }
    }

    /**
     * Children in index order, skipping GONE ones; INVISIBLE children still take space.
     */
    private fun visibleViews(): List<View> {
        val visibleViews = mutableListOf<View>()
        for (i in 0 until childCount) {
            val c = getChildAt(i)
            if (c.visibility != View.GONE) {
                visibleViews.add(c)
            }
        }
        return visibleViews
    }

    /**
     * A child paired with its top-left corner in this layout's coordinates.
     */
    private class LayoutInfo(val view: View, val pos: Point)
}
