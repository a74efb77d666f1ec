/*
 * A panel that lists text messages, each with an info icon in front, in a single TextView with a
 * button beside it to collapse or expand the text. The messages setter builds one spanned string
 * from the list. The button toggles between one line and full height, with an animation that
 * changes the TextView's layout height every frame. The collapsed flag and the message list
 * survive a configuration change through a Bundle.
 */
package ch.elvinix.florapp.ui.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.StaticLayout
import android.text.TextUtils
import android.text.style.ImageSpan
import android.text.style.RelativeSizeSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import ch.elvinix.florapp.R
import ch.elvinix.florapp.util.extension.toPx

import kotlin.math.roundToInt

class MessagesView(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {

    private val textView: TextView

    private var _messages: List<String> = emptyList()

    /**
     * Reading returns the list last assigned. Assigning replaces the TextView text entirely, and
     * an empty list leaves it blank.
     */
    var messages: List<String>
        get() = _messages
        set(value) {
            val builder = SpannableStringBuilder()

            value.forEach {
                // A blank line goes only between messages, never before the first. Its second
                // newline is shrunk to half size so the gap is half a line: if the text so far is
                // 20 characters, the newlines sit at 20 and 21 and the span covers index 21.
                if (builder.isNotEmpty()) {
                    val start = builder.length
                    builder.append("\n\n")
                    builder.setSpan(RelativeSizeSpan(0.5f), start + 1, start + 2, 0)
                }

                // Leading info icon in front of each message
                val start = builder.length
                // A new span object is needed for each message, since one span cannot mark two
                // ranges. The icon replaces the first of the two spaces, and the second keeps it
                // apart from the text.
                val imageSpan = CenteredImageSpan(context)
                builder.append("  ")
                builder.setSpan(imageSpan, start, start + 1, 0)

                builder.append(it)
            }

            textView.text = builder
            _messages = value
        }

    private val collapseExpandButton: ImageButton

    /**
     * Starts false to match the button, which is created rotated to 180 degrees, the expanded
     * pose.
     */
    private var isCollapsed = false

    init {
        setBackgroundResource(R.drawable.hint_background)

        textView = createTextView()
        collapseExpandButton = createButton()

        // Only the layout preview shows this sample text, so the preview displays two messages.
        if (isInEditMode) {
            messages = listOf(
                "Lorem ipsum dolor sit amet, consetetur sadipscing elitr, sed diam nonumy eirmod tempor invidunt ut labore et dolore magna aliquyam erat, sed diam voluptua.",
                "Stet clita kasd gubergren, no sea takimata sanctus est Lorem ipsum dolor sit amet."
            )
        }
    }

    override fun onSaveInstanceState(): Parcelable =
        Bundle().apply {
            putBoolean("collapsed", isCollapsed)
            // The keys written here are the ones onRestoreInstanceState reads back.
            putStringArrayList("messages", ArrayList(messages))
            putParcelable("super", super.onSaveInstanceState())
        }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is Bundle) {
            state.getStringArrayList("messages")?.let { _messages = it }

            // Because isCollapsed starts false, collapse(false) applies one line and the 0-degree
            // arrow at once, with no animation.
            if (state.getBoolean("collapsed")) {
                collapse(false)
            }

            // The parent's own state is stored under "super" and must be unwrapped and passed on.
            // From API 33 the typed getter replaces the deprecated one.
            val superState = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                state.getParcelable("super", Parcelable::class.java)
            } else {
                @Suppress("DEPRECATION")
                state.getParcelable<Parcelable>("super")
            }
            super.onRestoreInstanceState(superState!!)
        }
    }

    /**
     * Has no effect when already expanded, so repeated calls are harmless. Without animation, the
     * line limit and the arrow pose switch at once.
     */
    fun expand(animated: Boolean) {
        if (isCollapsed) {
            if (animated) {
                expand()
            } else {
                textView.maxLines = Int.MAX_VALUE

                collapseExpandButton.rotation = 180f
            }

            isCollapsed = false
        }
    }

    /**
     * The mirror of expand. It has no effect when already collapsed and otherwise ends at one line
     * with the arrow at 0 degrees.
     */
    fun collapse(animated: Boolean) {
        if (!isCollapsed) {
            if (animated) {
                collapse()
            } else {
                textView.maxLines = 1

                collapseExpandButton.rotation = 0f
            }

            isCollapsed = true
        }
    }

    /**
     * The id 1 lets the button align its bottom with this view. The LEFT_OF rule names id 2, the
     * button created right after it, and RelativeLayout resolves that rule at layout time.
     */
    private fun createTextView(): TextView =
        TextView(context)
            .apply {
                id = 1
                ellipsize = TextUtils.TruncateAt.END
                setTextColor(ContextCompat.getColor(context, R.color.secondary))
                setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimensionPixelSize(R.dimen.smallTextSize).toFloat())
                setPadding(LEFT_PADDING, VERTICAL_PADDING,
                    RIGHT_PADDING, VERTICAL_PADDING)

                addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                    addRule(LEFT_OF, 2)
                })
            }

    /**
     * Starts rotated to 180 degrees, matching the expanded state. The theme's borderless
     * selectable background is resolved and applied as its ripple.
     */
    private fun createButton(): ImageButton =
        ImageButton(context)
            .apply {
                id = 2

                setImageResource(R.drawable.ic_expand)
                setColorFilter(-10066330)
                rotation = 180f
                setOnClickListener { onClick() }

                TypedValue()
                    .apply {
                        context.theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless,
                            this, true)
                    }
                    .let { setBackgroundResource(it.resourceId) }

                // A fixed square, anchored to the right edge with its bottom aligned to the text
                // view, so it stays beside the last line as the text grows or shrinks.
                addView(this, LayoutParams(40.toPx().roundToInt(),
                    40.toPx().roundToInt())
                    .apply {
                        addRule(ALIGN_PARENT_RIGHT)
                        addRule(ALIGN_BOTTOM, 1)
                    })
            }

    private fun onClick() {
        if (isCollapsed) {
            expand(true)
        } else {
            collapse(true)
        }
    }

    /**
     * Animates from the current height down to the height of one line plus top and bottom padding.
     * With a start of 200 px and an end of 60 px, diff is 140, so at time 0.5 the height is 60 +
     * 70 = 130.
     */
    private fun collapse() {
        val initialHeight = textView.measuredHeight
        val endHeight = textView.getTextHeight(true) + VERTICAL_PADDING * 2
        val diff = initialHeight - endHeight

        object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                // On the last frame the line limit is applied and the height goes back to
                // WRAP_CONTENT. The fixed heights set on earlier frames would otherwise stay after
                // the animation.
                if (interpolatedTime == 1f) {
                    textView.maxLines = 1

                    collapseExpandButton.rotation = 0f

                    textView.layoutParams.height = LayoutParams.WRAP_CONTENT
                    textView.requestLayout()
                } else {
                    textView.layoutParams.height = endHeight +
                        (diff * (1 - interpolatedTime)).toInt()
                    textView.requestLayout()

                    // The arrow turns from 180 to 0 degrees in step with the height.
                    collapseExpandButton.rotation = 180 - (interpolatedTime * 180)
                }
            }

            /**
             * Returning true tells the framework that the animation changes the view's bounds.
             */
            override fun willChangeBounds(): Boolean = true
        }.apply {
            duration = 300
            textView.startAnimation(this)
        }
    }

    /**
     * Animates from the current height up to the full text height plus padding. With 60 px growing
     * to 200 px, diff is 140, so an interpolated time of 0.25 gives 95 px. AccelerateInterpolator
     * makes the growth start slowly.
     */
    private fun expand() {
        val initialHeight = textView.measuredHeight
        val endHeight = textView.getTextHeight(false) + VERTICAL_PADDING * 2
        val diff = endHeight - initialHeight

        // Fix the height
        textView.layoutParams.height = initialHeight
        // Pinning the current height first stops the view from jumping to full size when the line
        // limit is lifted on the next line.
        textView.requestLayout()

        // Remove the line limitation
        textView.maxLines = Integer.MAX_VALUE

        object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                if (interpolatedTime == 1f) {
                    collapseExpandButton.rotation = 180f

                    textView.layoutParams.height = LayoutParams.WRAP_CONTENT
                    textView.requestLayout()
                } else {
                    textView.layoutParams.height = initialHeight + (diff * interpolatedTime).toInt()
                    textView.requestLayout()

                    // The arrow turns from 0 to 180 degrees while the view grows.
                    collapseExpandButton.rotation = 180 * interpolatedTime
                }
            }

            override fun willChangeBounds(): Boolean = true
        }.apply {
            duration = 300

            interpolator = AccelerateInterpolator()

            textView.startAnimation(this)
        }
    }

    // When limited, only the first few characters are measured to estimate the collapsed height
    private fun TextView.getTextHeight(limitLines: Boolean): Int =
        text.length
            .let { textLength ->
                if (limitLines) {
                    // Ten characters at most are laid out, assuming they fit on one line, so the
                    // result gives the height of a single line.
                    textLength.coerceAtMost(10)
                } else {
                    textLength
                }
            }
            .let {
                // The layout width is the view's width minus its horizontal padding, so lines
                // break where the TextView breaks them. On API 23 and up, the builder copies the
                // view's hyphenation and break settings.
                val width = textView.width - textView.paddingLeft - textView.paddingRight
                @Suppress("DEPRECATION")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    StaticLayout
                        .Builder
                        .obtain(textView.text, 0, it, textView.paint, width)
                        .apply {
                            setHyphenationFrequency(textView.hyphenationFrequency)
                            setBreakStrategy(textView.breakStrategy)
                        }
                        .build()
                } else {
                    StaticLayout(textView.text, 0, it, textView.paint, width,
                        Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true,
                        TextUtils.TruncateAt.END, textView.width)
                }
            }
            .height

    /**
     * An image span drawn with its own vertical offset instead of ImageSpan's bottom alignment.
     */
    private class CenteredImageSpan : ImageSpan {

        private val verticalAdjustment = 1.5f.toPx().roundToInt()

        constructor(drawable: Drawable, verticalAlignment: Int)
            : super(drawable, verticalAlignment)

        constructor(context: Context)
            : this(getDefaultDrawable(context), ALIGN_BOTTOM)

        /**
         * The drawable's top is placed at bottom - drawable bottom - descent + adjustment. With
         * bottom 60, drawable bottom 42, descent 10 and an adjustment of 4, it is drawn at 12.
         * Saving and restoring keeps the translation from affecting later drawing.
         */
        override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
            canvas.save()

            paint.fontMetricsInt
                .run {
                    (bottom - drawable.bounds.bottom - descent + verticalAdjustment).toFloat()
                }
                .let {
                    canvas.translate(x, it)
                }

            drawable.draw(canvas)
            canvas.restore()
        }

        companion object {
            /**
             * Bounds must be set for ImageSpan to size and draw the drawable, so it is made a
             * square of 14 converted through toPx. The !! throws if the drawable cannot be loaded.
             */
            private fun getDefaultDrawable(context: Context): Drawable =
                ContextCompat.getDrawable(context, R.drawable.ic_info_hint)!!
                    .apply {
                        14.toPx()
                            .roundToInt()
                            .let { setBounds(0, 0, it, it) }
                    }
        }
    }

    companion object {
        /**
         * Computed once when the class loads and shared by the text view's padding and the height
         * targets of the animations.
         */
        private val VERTICAL_PADDING = 12.toPx().roundToInt()
        private val LEFT_PADDING = 16.toPx().roundToInt()
        private val RIGHT_PADDING = 8.toPx().roundToInt()
    }
}
