/*
 * Builds styled text by keeping the plain characters in a `StringBuilder` and the span objects
 * with their ranges in a separate list. The two are combined only when `spannable` is read.
 * `append` adds text with `Format` styles, or copies an existing `Spanned` with its spans shifted
 * by the current length. `replace` swaps each occurrence of a string and moves the stored ranges
 * so that earlier spans still cover the same characters.
 */
package ch.elvinix.florapp.util

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import ch.elvinix.florapp.R
import java.net.URL

class SpannableBuilder {

    /**
     * Holds only characters; every style lives in `spans`.
     */
    private val buffer: StringBuilder
    private val spans = mutableListOf<Span>()

    constructor() : this("")

    /**
     * Every other constructor ends here, with an empty buffer, and then copies the text and spans
     * of `spans`.
     */
    constructor(spans: Spanned) {
        this.buffer = StringBuilder()
        append(spans)
    }

    constructor(text: String) : this(SpannableString(text))

    constructor(context: Context, @StringRes textRes: Int) : this(context.getString(textRes))

    /**
     * Each `Format` may add several span objects, all covering exactly the appended range.
     */
    fun append(string: String, vararg spans: Format): SpannableBuilder {
        val start = buffer.length
        buffer.append(string)
        applyFormats(spans, start, buffer.length)
        return this
    }

    fun append(spanned: Spanned): SpannableBuilder {
        val offset = buffer.length
        buffer.append(spanned.toString())
        // Taking `Any` copies spans of every kind. Each range is shifted by the old length: with 5
        // chars already in the buffer, a span at 0..3 is stored as 5..8. The original span flags
        // are not kept.
        spanned.getSpans(0, spanned.length, Any::class.java).forEach { span ->
            val start = offset + spanned.getSpanStart(span)
            val end = offset + spanned.getSpanEnd(span)
            spans.add(Span(span, start, end))
        }
        return this
    }

    fun replace(original: String, replacement: String, vararg spans: Format): SpannableBuilder {
        var index = buffer.indexOf(original)
        while (index != -1) {
            // For example, replacing "ab" at index 2 with "xyz" gives `originalEndIndex` 4 and
            // `replacedEndIndex` 5, so spans at or after 4 shift by +1, and a span at 4..6 becomes
            // 5..7.
            val originalEndIndex = index + original.length
            val replacedEndIndex = index + replacement.length
            buffer.replace(index, index + original.length, replacement)
            adjustSpans(originalEndIndex, replacedEndIndex - originalEndIndex)
            // New formats cover only the inserted replacement text.
            applyFormats(spans, index, replacedEndIndex)
            // Continue after the inserted text so a replacement containing the original is not matched again
            index = buffer.indexOf(original, replacedEndIndex)
        }
        return this
    }

    val spannable: Spannable get() {
        // Each read builds a new `SpannableString`; later changes to the builder do not show in
        // text obtained earlier. All spans get exclusive-exclusive flags.
        val spannable = SpannableString(buffer)
        spans.forEach {
            spannable.setSpan(it.what, it.start, it.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannable
    }

    private fun adjustSpans(from: Int, lengthAddition: Int) {
        spans.forEach { span ->
            if (span.end >= from) {
                span.end += lengthAddition
            }
            if (span.start >= from) {
                span.start += lengthAddition
            }
        }
    }

    private fun applyFormats(formats: Array<out Format>, start: Int, end: Int) {
        formats.forEach { spanFormat ->
            spanFormat.styles().forEach { renderer ->
                spans.add(Span(renderer, start, end))
            }
        }
    }

    /**
     * Defines the styles used for a specific format.
     */
    abstract class Format {
        /**
         * Implementations build new span objects on each call. This matters because Android moves
         * a span object rather than duplicating it when the same object is set on a second range.
         */
        abstract fun styles(): List<CharacterStyle>
    }

    /**
     * Link text is drawn in the `emphasized` color and carries a `URLSpan` for `url`.
     */
    class Link(context: Context, private val url: String) : Format() {
        @ColorInt
        private val emphasizedColor: Int = ContextCompat.getColor(context, R.color.emphasized)

        constructor(context: Context, url: URL) : this(context, url.toString())

        override fun styles(): List<CharacterStyle> = listOf(
            ForegroundColorSpan(emphasizedColor),
            URLSpan(url),
        )
    }

    class Color(@ColorInt private val color: Int) : Format() {
        constructor(context: Context, @ColorRes colorRes: Int)
                : this(ContextCompat.getColor(context, colorRes))

        override fun styles(): List<CharacterStyle> = listOf(ForegroundColorSpan(color))
    }

    class Bold : Format() {
        override fun styles(): List<CharacterStyle> = listOf(StyleSpan(Typeface.BOLD))
    }

    /**
     * Italic text in the `emphasized` color at 70% of the normal size.
     */
    class Addon(context: Context) : Format() {
        @ColorInt
        private val emphasizedColor: Int = ContextCompat.getColor(context, R.color.emphasized)

        override fun styles(): List<CharacterStyle> = listOf(
            StyleSpan(Typeface.ITALIC),
            ForegroundColorSpan(emphasizedColor),
            RelativeSizeSpan(0.7f),
        )
    }

    /**
     * Bold text in the `primary` color.
     */
    class Highlight(context: Context) : Format() {
        @ColorInt
        private val highlightColor: Int = ContextCompat.getColor(context, R.color.primary)

        override fun styles(): List<CharacterStyle> = listOf(
            StyleSpan(Typeface.BOLD),
            ForegroundColorSpan(highlightColor),
        )
    }

    /**
     * `start` and `end` can change so that `adjustSpans` can shift them after a replacement.
     */
    private class Span(val what: Any, var start: Int, var end: Int)
}
