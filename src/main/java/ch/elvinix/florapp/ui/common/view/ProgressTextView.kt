/*
 * Animates a trailing ellipsis on a text view. While the view is visible, a main-looper Handler
 * reruns animateDots every 300 ms, and each run redraws the text with the dots revealed one by one
 * before they are hidden again. Visibility changes start or stop the loop and reset the count, and
 * detaching stops it.
 */
package ch.elvinix.florapp.ui.common.view

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import ch.elvinix.florapp.util.extension.stripEnd

class ProgressTextView(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs) {

    private lateinit var animHandler: Handler
    private var dots = 0
    private var running: Boolean = false

    private val animateDots: Runnable = object : Runnable {
        override fun run() {
            displayDots()
            // dots cycles through 0, 1, 2, 3; running is checked after each run, so a stop takes
            // effect once the current run ends.
            dots = ++dots % 4
            if (running) {
                animHandler.postDelayed(this, 300)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        running = false
        animHandler.removeCallbacks(animateDots)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (!this::animHandler.isInitialized) {
            animHandler = Handler(Looper.getMainLooper())
        }
        animHandler.removeCallbacks(animateDots)
        if (visibility == View.VISIBLE) {
            running = true
            dots = 0
            animHandler.postDelayed(animateDots, 300L)
            displayDots()
        } else {
            running = false
        }
    }

    private fun displayDots() {
        // Trailing dots are stripped first so the three added ones never stack on a previous
        // frame's dots. For "Loading" with dots 2, the text becomes "Loading..." (length 10), and
        // the span from 9 to 10 hides only the last dot.
        val text = text.toString().stripEnd(".")
        val spannable = SpannableStringBuilder(text + "...")
        val endIndex = spannable.length
        val startIndex = endIndex - 3
        val pos = startIndex + dots
        spannable.setSpan(ForegroundColorSpan(Color.TRANSPARENT), pos, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        setText(spannable)
    }

}
