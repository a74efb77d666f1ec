/*
 * A layout that shows a title and a subtitle line, each taken from XML attributes or set in code,
 * and hides each line while its value is null. Construction inflates the child views before
 * reading the attributes, so both setters always find their views.
 */
package ch.elvinix.florapp.ui.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.TextView

import ch.elvinix.florapp.R

class HeaderView(context: Context, attrs: AttributeSet) :
        WrapLayout(ContextThemeWrapper(context, R.style.Header), attrs) {

    /**
     * Assigning null collapses the title with GONE so it leaves no gap. Any string, even empty,
     * keeps it visible.
     */
    var title: String? = null
        set(value) {
            field = value
            titleView.text = value
            titleView.visibility = if (value != null) View.VISIBLE else View.GONE
        }

    var subtitle: String? = null
        set(value) {
            field = value
            subtitleView.text = value
            subtitleView.visibility = if (value != null) View.VISIBLE else View.GONE
        }

    private val titleView: TextView
    private val subtitleView: TextView

    /**
     * The inflate and findViewById steps must come before the attribute reads below, because
     * assigning title or subtitle runs setters that use both views.
     */
    init {
        inflate(context, R.layout.header_view, this)

        titleView = findViewById(R.id.title)
        subtitleView = findViewById(R.id.subtitle)

        // An attribute missing from the XML yields null, which hides its line. The typed array is
        // recycled once both values are read.
        context.theme
            .obtainStyledAttributes(attrs, R.styleable.HeaderView, 0, 0).run {
                title = getString(R.styleable.HeaderView_title)
                subtitle = getString(R.styleable.HeaderView_subtitle)
                recycle()
            }
    }
}
