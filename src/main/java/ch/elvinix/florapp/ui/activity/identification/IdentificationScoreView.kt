/*
 * Draws one of seven score images, picking the image nearest to a score from 0 to 100 and scaling
 * it to the view's full width. The score can come from the XML attribute or be set in code.
 * Setting it clamps the value and triggers a redraw. The images are loaded on first use and cached
 * per index.
 */
package ch.elvinix.florapp.ui.activity.identification

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import ch.elvinix.florapp.R
import kotlin.math.max
import kotlin.math.min

class IdentificationScoreView(context: Context, rawAttrs: AttributeSet) : View(context, rawAttrs) {

    /**
     * With seven images, each step covers 100 / 6 ≈ 16.67 score points. Image 0 stands for score 0
     * and image 6 for score 100.
     */
    private val stepSize = 100f / (resourceIds.size - 1f)
    private val halfStepSize = stepSize / 2
    private val drawables = Array<Drawable?>(resourceIds.size) { null }

    var score: Float = 0f
        set(value) {
            // Clamping to 0..100 keeps the index computed in drawable() within 0..6, so the array
            // lookups cannot go out of bounds.
            field = min(max(value, 0f), 100f)
            invalidate()
        }

    init {
        // Assigning through the setter clamps the XML value too. The typed array is recycled even
        // if reading fails.
        context.theme.obtainStyledAttributes(rawAttrs, R.styleable.IdentificationScoreView, 0, 0).apply {
            try {
                score = getFloat(R.styleable.IdentificationScoreView_score, 0f)
            } finally {
                recycle()
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // The height follows the current image's aspect ratio at the measured width; e.g. a 200×50
        // image at width 400 gives height 100.
        val height = drawable(score).let { width * it.intrinsicHeight / it.intrinsicWidth }
        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawable(score).let {
            it.setBounds(0, 0, width, height)
            it.draw(canvas)
        }
    }

    private fun drawable(score: Float): Drawable {
        // Adding half a step before truncating rounds to the nearest image: score 50 gives (50 +
        // 8.33) / 16.67 = 3.5, so index 3; score 100 gives 6.5, so index 6.
        val idx = ((score + halfStepSize) / stepSize).toInt()
        // Each index is resolved once and then served from the cache. A missing resource throws
        // instead of drawing nothing.
        return drawables[idx] ?: resourceIds[idx]
            .let { AppCompatResources.getDrawable(context, it) ?: throw RuntimeException("Cannot find drawable $it") }
            .also { drawables[idx] = it }
    }

    companion object {
        private val resourceIds = arrayOf(
            R.drawable.identification_score0,
            R.drawable.identification_score1,
            R.drawable.identification_score2,
            R.drawable.identification_score3,
            R.drawable.identification_score4,
            R.drawable.identification_score5,
            R.drawable.identification_score6
        )
    }

}
