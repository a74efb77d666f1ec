/*
 * Turns parsed markdown blocks into one styled `Spanned`. `render` walks paragraphs and unordered
 * lists, and `renderContent` appends each inline element with its style spans. Each list item gets
 * a `ListItemSpan` that indents it and draws a dash. The string overload first parses the input
 * with `MarkdownParser` and can then turn bare web addresses into links. `Config` decides the
 * color and italic style of emphasized text, and whether links call a callback or use a plain
 * `URLSpan`.
 */
package ch.elvinix.florapp.util

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.text.Layout
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.LeadingMarginSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.text.util.Linkify
import android.util.Patterns
import android.view.View
import androidx.annotation.ColorInt
import ch.elvinix.florapp.util.MarkdownParser.BlockElement
import ch.elvinix.florapp.util.MarkdownParser.InlineElement
import kotlin.math.roundToInt

class MarkdownRenderer(
    private val config: Config = defaultConfig
) {
    /**
     * A null `emphasizedColor` adds no color span to italic elements, and `emphasizedItalic =
     * false` drops their italic style. A non-null `onLinkClick` receives the link URL instead of
     * the link opening through `URLSpan`.
     */
    data class Config(
        @ColorInt val emphasizedColor: Int? = null,
        val emphasizedItalic: Boolean = true,
        val onLinkClick: ((String) -> Unit)? = null
    )

    /**
     * Every paragraph and list item ends in a newline, and a block with `gap` set adds one more
     * empty line.
     */
    fun render(elements: List<BlockElement>): Spanned {
        val builder = SpannableStringBuilder()

        for (element in elements) {
            when (element) {
                is BlockElement.Paragraph -> {
                    renderContent(builder, element.content)
                    builder.append("\n")
                    if (element.gap) {
                        builder.append("\n")
                    }
                }
                is BlockElement.UnorderedList -> {
                    for (item in element.items) {
                        val start = builder.length
                        renderContent(builder, item.content)
                        builder.append("\n")
                        // The span covers the item text plus its newline, so every wrapped line of
                        // the item is indented; `start` lets the span draw the dash on the first
                        // line only.
                        builder.setSpan(ListItemSpan(start), start, builder.length, 0)
                        if (item.gap) {
                            // An item gap is a newline at half the text size, so items are spaced
                            // apart by less than a full blank line.
                            builder.append(
                                "\n",
                                RelativeSizeSpan(0.5f),
                                0
                            )
                        }
                    }
                    if (element.gap) {
                        builder.append("\n")
                    }
                }
            }
        }

        /**
         * Drops the trailing newlines and gap lines left by the last block, so the text does not
         * end in empty space.
         */
        return builder.trimEnd().let(SpannableString::valueOf)
    }

    /**
     * Parses with the given flag, then renders with a new renderer that uses the same config. With
     * [withAutoLinks], the bare web addresses in the rendered text become links that open them.
     */
    fun render(input: String, boldItalicMeansBoldRed: Boolean = false, withAutoLinks: Boolean = false): Spanned {
        return MarkdownParser(boldItalicMeansBoldRed)
            .parse(input)
            .let { MarkdownRenderer(config).render(it) }
            .let { if (withAutoLinks) linkWebAddresses(it) else it }
    }

    private fun linkWebAddresses(text: Spanned): Spanned = SpannableString.valueOf(text).apply {
        Linkify.addLinks(this, Patterns.WEB_URL, "https://", arrayOf("http://"), Linkify.sUrlMatchFilter, null)
    }

    private fun renderContent(builder: SpannableStringBuilder, elements: List<InlineElement>) {
        for (element in elements) {
            when (element) {
                is InlineElement.PlainText -> {
                    builder.append(element.content)
                }
                is InlineElement.Bold -> {
                    // This `append` overload puts the span only over the text just appended.
                    builder.append(element.content, StyleSpan(Typeface.BOLD), 0)
                }
                is InlineElement.Italic -> {
                    // Color and italic are applied independently as `config` says; with both
                    // turned off, the element renders as plain text.
                    val start = builder.length
                    builder.append(element.content)
                    if (config.emphasizedColor != null) {
                        builder.setSpan(ForegroundColorSpan(config.emphasizedColor), start, builder.length, 0)
                    }
                    if (config.emphasizedItalic) {
                        builder.setSpan(StyleSpan(Typeface.ITALIC), start, builder.length, 0)
                    }
                }
                is InlineElement.BoldItalic -> {
                    builder.append(element.content, StyleSpan(Typeface.BOLD_ITALIC), 0)
                }
                is InlineElement.Link -> {
                    val start = builder.length
                    builder.append(element.text)
                    // With a callback set, a click passes `element.url` to it; otherwise `URLSpan`
                    // opens the URL.
                    if (config.onLinkClick != null) {
                        builder.setSpan(LinkSpan(config.onLinkClick, element.url), start, builder.length, 0)
                    } else {
                        builder.setSpan(URLSpan(element.url), start, builder.length, 0)
                    }
                }
            }
        }
    }

    /**
     * As a `ClickableSpan`, it is drawn in the link style; a click hands `tag` to `onClick`.
     */
    private class LinkSpan(private val onClick: ((String) -> Unit)?, private val tag: String) : ClickableSpan() {
        override fun onClick(widget: View) {
            onClick?.invoke(tag)
        }
    }

    private class ListItemSpan(private val startIndex: Int) : LeadingMarginSpan {
        /**
         * 50 px is used only until `drawLeadingMargin` first runs; after that the margin is the
         * measured width of "– " in the current paint.
         */
        private var leadingMargin = 50
        override fun drawLeadingMargin(
            canvas: Canvas,
            paint: Paint,
            x: Int,
            dir: Int,
            top: Int,
            baseline: Int,
            bottom: Int,
            text: CharSequence,
            start: Int,
            end: Int,
            first: Boolean,
            layout: Layout?
        ) {
            leadingMargin = paint.measureText("\u2013 ").roundToInt()
            // `start` is the offset of the line being drawn; only the item's first line begins at
            // `startIndex`, so wrapped lines are indented with no dash.
            if (start == startIndex) {
                canvas.drawText("\u2013", x.toFloat(), baseline.toFloat(), paint)
            }
        }

        override fun getLeadingMargin(first: Boolean): Int {
            return leadingMargin
        }
    }

    companion object {
        /**
         * No color, italic on, and links use `URLSpan`.
         */
        val defaultConfig = Config()
    }
}
