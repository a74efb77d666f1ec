/*
 * Shows a sliding panel for one neophyte report occurrence on the map. Assigning occurrenceInfo
 * rebuilds the species rows, sets which direction buttons work and slides the panel down into
 * view; assigning null slides it back up and hides it. Species rows and direction buttons only
 * report through onAdd and onMove, and the panel content changes only when occurrenceInfo is
 * assigned again. The close button and close() slide the panel out and then call onClose.
 * maxHeight caps the measured height.
 */
package ch.elvinix.florapp.ui.activity.map

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import ch.elvinix.florapp.databinding.NeophyteOccurrenceViewBinding
import ch.elvinix.florapp.domain.model.NeophyteReportOccurrence
import ch.elvinix.florapp.domain.model.Species
import ch.elvinix.florapp.util.extension.toPx
import kotlin.math.roundToInt

class NeophyteOccurrenceView(context: Context, set: AttributeSet) : RelativeLayout(context, set) {

    /**
     * The field is stored before the content is rebuilt, so the direction click handlers read the
     * new neighbours. Assigning a new value while the panel is already visible rebuilds the
     * content in place, because slideIn returns early.
     */
    var occurrenceInfo: MapViewModel.State.NeophyteReportOccurrenceInfo? = null
        set(value) {
            field = value
            if (value == null) {
                slideOut()
            } else {
                displayOccurrenceInfo(value)
                slideIn()
            }
        }

    var onClose : (() -> Unit)? = null
    var onMove : ((NeophyteReportOccurrence) -> Unit)? = null
    var onAdd : ((NeophyteReportOccurrence, Species) -> Unit)? = null

    /**
     * Inflated with attachToParent true, so the layout's views become children of this
     * RelativeLayout. It is declared above the init block, so it is already set when the listeners
     * are attached.
     */
    private val binding: NeophyteOccurrenceViewBinding =
        NeophyteOccurrenceViewBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * When this is non-null, onMeasure turns it into an AT_MOST spec in pixels, so the panel wraps
     * its content up to this height. Null keeps the parent's spec.
     */
    var maxHeight: Int? = null

    init {
        binding.occurrenceClose.setOnClickListener { onCloseClick() }
        binding.occurrenceLeft.setOnClickListener { onMoveLeftClick() }
        binding.occurrenceRight.setOnClickListener { onMoveRightClick() }
        binding.occurrenceUp.setOnClickListener { onMoveUpClick() }
        binding.occurrenceDown.setOnClickListener { onMoveDownClick() }

        // Gives the panel an opaque light grey background and an elevation of 4 dp, converted to
        // pixels, so it is drawn above the map.
        setBackgroundColor(0xFFEEEEEE.toInt())
        elevation = 4.toPx()
    }

    private fun displayOccurrenceInfo(occurrence: MapViewModel.State.NeophyteReportOccurrenceInfo) {
        binding.occurrenceContainer.apply {
            // Resets the scroll position so a newly shown occurrence starts at the top instead of
            // keeping the previous offset.
            binding.occurrenceScroller.scrollTo(0, 0)
            removeAllViews()
            occurrence.occurrence.species.forEach { species ->
                val view = NeophyteOccurrenceSpeciesView(context)
                view.occurrenceSpecies = species
                view.onAddClickListener = NeophyteOccurrenceSpeciesView.OnAddClickListener { onAdd?.invoke(occurrence.occurrence, species.species) }

                // The first row gets the container's default params. Each later row gets an 8 dp
                // top margin, so three species produce two 8 dp gaps.
                if (childCount == 0) {
                    addView(view)
                } else {
                    val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    params.topMargin = 8.toPx().roundToInt()
                    addView(view, params)
                }
            }
        }

        setDirectionAvailability(binding.occurrenceLeft, occurrence.occurrenceLeft != null)
        setDirectionAvailability(binding.occurrenceRight, occurrence.occurrenceRight != null)
        setDirectionAvailability(binding.occurrenceUp, occurrence.occurrenceUp != null)
        setDirectionAvailability(binding.occurrenceDown, occurrence.occurrenceDown != null)
    }

    /**
     * Acts only while the panel is visible, so closing an already hidden panel does not fire
     * onClose.
     */
    fun close() {
        if (visibility == View.VISIBLE) onCloseClick()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val max = maxHeight

        // For example, with maxHeight 600 and a parent offering 1000 pixels, the panel measures at
        // most 600.
        super.onMeasure(
            widthMeasureSpec,
            if (max != null) MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST) else heightMeasureSpec
        )
    }

    /**
     * occurrenceInfo is not cleared here, so the field still holds the last occurrence after
     * closing.
     */
    private fun onCloseClick() {
        slideOut()
        onClose?.invoke()
    }
    private fun onMoveLeftClick() {
        // Does nothing when there is no left neighbour, which matches the disabled state set in
        // displayOccurrenceInfo.
        occurrenceInfo?.occurrenceLeft?.let { onMove?.invoke(it) }
    }
    private fun onMoveRightClick() {
        occurrenceInfo?.occurrenceRight?.let { onMove?.invoke(it) }
    }
    private fun onMoveUpClick() {
        occurrenceInfo?.occurrenceUp?.let { onMove?.invoke(it) }
    }
    private fun onMoveDownClick() {
        occurrenceInfo?.occurrenceDown?.let { onMove?.invoke(it) }
    }
    private fun slideOut() {
        // Translates the drawing up by the panel's own height over 300 ms. The view stays VISIBLE,
        // and keeps its layout space, until the end listener sets GONE.
        if (visibility == View.VISIBLE) {
            val animation = TranslateAnimation(0f, 0f, 0f, -height.toFloat())
            animation.duration = 300L
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    visibility = View.GONE
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }
            })

            startAnimation(animation)
        }
    }

    private fun slideIn() {
        if (visibility == View.VISIBLE) return

        // INVISIBLE rather than GONE lets the view be laid out. Posting defers the animation until
        // after that layout pass, so height holds the measured value when it is used as the start
        // offset.
        visibility = View.INVISIBLE
        post {
            visibility = View.VISIBLE

            val animation = TranslateAnimation(0f, 0f, -height.toFloat(), 0f)
            animation.duration = 300L

            startAnimation(animation)
        }
    }

    private fun setDirectionAvailability(button: ImageButton, isEnabled: Boolean) {
        button.isEnabled = isEnabled
        // Disabled buttons are drawn at half opacity as well as being non-clickable.
        button.alpha = if (isEnabled) 1f else 0.5f
    }
}
