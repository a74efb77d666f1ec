package ch.elvinix.florapp.util

import android.graphics.Color
import kotlin.math.roundToInt

object ColorRange {
    /**
     * The colour at fraction (0 to 1, clamped) of the way from startColor to endColor, with each
     * channel (alpha, red, green, blue) interpolated linearly.
     */
    fun rgb(startColor: Int, endColor: Int, fraction: Float): Int {
        val f = fraction.coerceIn(0f, 1f)
        fun channel(start: Int, end: Int) = (start + (end - start) * f).roundToInt()
        return Color.argb(
            channel(Color.alpha(startColor), Color.alpha(endColor)),
            channel(Color.red(startColor), Color.red(endColor)),
            channel(Color.green(startColor), Color.green(endColor)),
            channel(Color.blue(startColor), Color.blue(endColor))
        )
    }
}
