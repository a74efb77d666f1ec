/*
 * A vertical section with a clickable title row that shows or hides a content column, with
 * optional height animation. Children added to the group, including ones inflated from XML, are
 * redirected into the content column, and the header and column themselves bypass that redirect.
 * The expanded state is saved as a Bundle wrapping the superclass state. While attached, the
 * nearest ScrollView ancestor is remembered so an expanding section can be scrolled into view.
 */
package ch.elvinix.florapp.ui.common.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import ch.elvinix.florapp.R

class CollapsibleGroup @SuppressLint("ResourceType") constructor(
    context: Context,
    attrs: AttributeSet
) : LinearLayout(context, attrs) {

    /**
     * The expand icon is shown while the content is hidden, and the collapse icon while it is
     * shown.
     */
    private val expandDrawable: Drawable?
    private val collapseDrawable: Drawable?

    private val headerView: TextView
    private val contentView: LinearLayout

    internal var scrollView: ScrollView? = null

    init {
        orientation = VERTICAL

        with(context.resources) {
            expandDrawable = ResourcesCompat.getDrawable(this, R.drawable.ic_expand, null)
            collapseDrawable = ResourcesCompat.getDrawable(this, R.drawable.ic_collapse, null)
        }

        val attr = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.CollapsibleGroup,
            0,
            0
        )

        val title = attr.getString(R.styleable.CollapsibleGroup_title)
        // Sections start collapsed unless the collapsed attribute is set to false.
        val collapsed = attr.getBoolean(R.styleable.CollapsibleGroup_collapsed, true)
        attr.recycle()

        // Header padding
        val padding = intArrayOf(
            android.R.attr.paddingLeft,
            android.R.attr.paddingTop,
            android.R.attr.paddingRight,
            android.R.attr.paddingBottom,
            android.R.attr.layout_marginTop
        )

        // Reads the five attributes from the header style; the indices 0 to 4 below follow the
        // order of the padding array, and a missing value reads as 0.
        val typedArray = context.obtainStyledAttributes(R.style.ExpandableSectionHeader, padding)

        val paddingLeft = typedArray.getDimensionPixelSize(0, 0)
        val paddingTop = typedArray.getDimensionPixelSize(1, 0)
        val paddingRight = typedArray.getDimensionPixelSize(2, 0)
        val paddingBottom = typedArray.getDimensionPixelSize(3, 0)
        val layoutMarginTop = typedArray.getDimensionPixelSize(4, 0)
        typedArray.recycle()

        // Header
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(
            0,
            layoutMarginTop,
            0,
            0
        )

        headerView = TextView(ContextThemeWrapper(context, R.style.ExpandableSectionHeader))
        headerView.text = title
        headerView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
        headerView.setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            expandDrawable,
            null
        )
        // super.addView is used because this class's addView sends children into contentView;
        // index -1 appends.
        super.addView(headerView, -1, layoutParams)

        // Content is initially collapsed
        contentView = LinearLayout(context)
        contentView.orientation = VERTICAL
        contentView.visibility = GONE
        super.addView(contentView, -1, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        // contentView is still GONE here, so collapse(false) changes nothing and the expand icon
        // set above stays; expand(false) shows the content and switches the icon.
        if (collapsed) {
            collapse(false)
        } else {
            expand(false)
        }

        headerView.setOnClickListener {
            onHeaderClick()
        }
    }

    /**
     * Reads the Bundle written by onSaveInstanceState, applies the stored state without animation,
     * then hands the nested superclass state back to LinearLayout.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is Bundle) {
            val collapsed = state.getBoolean("collapsed")

            if (collapsed) collapse(false) else expand(false)

            var superState: Parcelable? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                state.getParcelable("super", Parcelable::class.java) as Parcelable
            } else {
                state.getParcelable<Parcelable>("super") as Parcelable
            }
            super.onRestoreInstanceState(superState!!)
        }
    }

    /**
     * Walks up the parent chain and keeps the first ScrollView found, if any; the chain ends at a
     * null parent.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        var parent = parent
        while (null != parent) {
            if (parent is ScrollView) {
                scrollView = parent
                break
            }
            parent = parent.parent
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        scrollView = null
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()

        val state = Bundle()
        // A section that is still animating closed is VISIBLE until the last frame, so it is saved
        // as expanded.
        val collapsed = contentView.visibility == GONE
        state.putBoolean("collapsed", collapsed)
        state.putParcelable("super", superState)

        return state
    }

    /**
     * ViewGroup's other addView overloads pass through this one, so every added child lands in the
     * content column.
     */
    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        contentView.addView(child, index, params)
    }

    /**
     * Clears only the content; the header row stays.
     */
    override fun removeAllViews() {
        contentView.removeAllViews()
    }

    /**
     * Expand the section and animate if [animate] is true
     */
    fun expand(animate: Boolean) {
        // Acts only when hidden, so repeated calls do nothing.
        if (contentView.visibility == GONE) {
            headerView.setCompoundDrawablesWithIntrinsicBounds(null, null, collapseDrawable, null)

            if (animate) {
                expand(contentView)
            } else {
                // A finished collapse animation leaves a small fixed height in the layout params,
                // so the natural height is restored before showing.
                contentView.layoutParams.height = LayoutParams.WRAP_CONTENT
                contentView.visibility = VISIBLE
            }
        }
    }

    /**
     * Collapse the section and animate if [animate] is true
     */
    fun collapse(animate: Boolean) {
        if (contentView.visibility == VISIBLE) {
            headerView.setCompoundDrawablesWithIntrinsicBounds(null, null, expandDrawable, null)

            if (animate) {
                collapse(contentView)
            } else {
                contentView.visibility = GONE
            }
        }
    }

    /**
     * Toggles with animation based on the current visibility, updating the icon the same way as
     * expand(true) and collapse(true).
     */
    private fun onHeaderClick() {
        if (contentView.visibility == VISIBLE) {
            headerView.setCompoundDrawablesWithIntrinsicBounds(null, null, expandDrawable, null)
            collapse(contentView)
        } else {
            headerView.setCompoundDrawablesWithIntrinsicBounds(null, null, collapseDrawable, null)
            expand(contentView)
        }
    }

    private fun expand(view: View) {
        // Measures the content at the group's inner width, with unbounded height, to learn the
        // target height before it becomes visible.
        view.measure(
            View.MeasureSpec.makeMeasureSpec(width - paddingLeft - paddingRight, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val measuredHeight = view.measuredHeight

        view.layoutParams.height = 1
        view.visibility = VISIBLE

        // Each frame sets the height to the measured height times progress. For example, 400 px at
        // 0.25 gives 100 px. The last frame switches to WRAP_CONTENT so later content changes can
        // still resize the column.
        val anim: Animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                if (interpolatedTime == 1f) {
                    view.layoutParams.height = LayoutParams.WRAP_CONTENT
                } else {
                    view.layoutParams.height = (measuredHeight * interpolatedTime).toInt()
                }
                view.requestLayout()

                // Keep the expanding group visible inside the enclosing scroll view
                scrollView?.apply {
                    // If the group's bottom lies below the visible area, the view scrolls so the
                    // bottom lines up with the visible area, unless the group's top is already
                    // above it. Example: a visible height of 800, scrollY 0 and a bottom of 1000
                    // give scrollY 200.
                    val effectiveHeight = height - (paddingTop + paddingBottom)
                    val visibleBottom = scrollY + effectiveHeight
                    if (this@CollapsibleGroup.bottom > visibleBottom) {
                        val newScrollY = if (this@CollapsibleGroup.top < scrollY) scrollY else this@CollapsibleGroup.bottom - effectiveHeight
                        scrollTo(0, newScrollY)
                    }
                }
            }

            // Tells the animation system that layout bounds change on each frame.
            override fun willChangeBounds(): Boolean {
                return true
            }
        }

        anim.duration = 300
        view.startAnimation(anim)
    }

    private fun collapse(view: View) {
        // Starts from the last measured height and shrinks it linearly; for example, 400 px at 0.5
        // gives 200 px. The final frame hides the column instead of setting a height.
        val measuredHeight = view.measuredHeight
        val anim: Animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
                if (interpolatedTime == 1f) {
                    view.visibility = GONE
                } else {
                    val layoutParams = view.layoutParams
                    layoutParams.height = measuredHeight - (measuredHeight * interpolatedTime).toInt()
                    view.requestLayout()
                }
            }

            override fun willChangeBounds(): Boolean {
                return true
            }
        }

        anim.duration = 300
        view.startAnimation(anim)
    }

    companion object
}
