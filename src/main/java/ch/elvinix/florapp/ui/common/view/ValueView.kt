/*
 * Shows a labeled value row built from the `value_view` layout: title, subtitle, value,
 * alternative value, error text, an optional image button, and a container for extra child views.
 * Each property setter writes the text or image to its subview and hides that subview when the
 * value is null. The init block fills the properties from XML attributes of the `ValueView`
 * styleable. After that, child views added to this view are routed into the container instead of
 * the row itself.
 */
package ch.elvinix.florapp.ui.common.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import ch.elvinix.florapp.R

class ValueView(context: Context, attrs: AttributeSet) :
    LinearLayout(ContextThemeWrapper(context, R.style.Group), attrs) {
    private val titleView: TextView
    private val subtitleView: TextView
    private val valueView: TextView
    private val altValueView: TextView
    private val errorView: TextView
    private val containerView: ViewGroup
    private val button: AppCompatImageButton

    /**
     * Stays false during `inflate`, so the layout's own views are added directly to this view;
     * after that, `addView` redirects new children.
     */
    private var initialized = false

    var title: String? = null
        set(title) {
            field = title
            titleView.text = title
            // A null title hides its view with `GONE`, so it takes no space in the layout.
            titleView.visibility = if (this.title != null) VISIBLE else GONE
        }

    var subtitle: String? = null
        set(subtitle) {
            field = subtitle
            subtitleView.text = subtitle
            subtitleView.visibility = if (this.subtitle != null) VISIBLE else GONE
        }

    var value: CharSequence? = null
        set(value) {
            field = value
            this.valueView.text = value
            this.valueView.visibility = if (this.value != null) VISIBLE else GONE
        }

    var altValue: CharSequence? = null
        set(altValue) {
            field = altValue
            this.altValueView.text = altValue
            this.altValueView.visibility = if (this.altValue != null) VISIBLE else GONE
        }

    var error: String? = null
        set(error) {
            field = error
            this.errorView.text = error
            this.errorView.visibility = if (this.error != null) VISIBLE else GONE
        }

    var buttonDrawable: Drawable? = null
        set(buttonDrawable) {
            field = buttonDrawable
            button.setImageDrawable(buttonDrawable)
            button.visibility = if (this.buttonDrawable != null) VISIBLE else GONE
        }

    /**
     * The subviews must be looked up before any property is assigned, because every setter writes
     * to its subview.
     */
    init {
        inflate(context, R.layout.value_view, this)
        titleView = findViewById(R.id.title)
        subtitleView = findViewById(R.id.subtitle)
        valueView = findViewById(R.id.value)
        altValueView = findViewById(R.id.alt_value)
        errorView = findViewById(R.id.error)
        containerView = findViewById(R.id.container)
        button = findViewById(R.id.button)
        val a = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.ValueView,
            0,
            0
        )
        title = a.getString(R.styleable.ValueView_title)
        subtitle = a.getString(R.styleable.ValueView_subtitle)
        value = a.getString(R.styleable.ValueView_value)
        altValue = a.getString(R.styleable.ValueView_altValue)
        error = a.getString(R.styleable.ValueView_error)
        // Without a `buttonSrc` attribute the drawable is null and the button stays hidden.
        buttonDrawable = a.getDrawable(R.styleable.ValueView_buttonSrc)
        // Frees the typed array once all attributes have been read.
        a.recycle()
        initialized = true
    }

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        if (initialized) {
            containerView.addView(child, index, params)
            // The container becomes visible only once it receives a child.
            containerView.visibility = VISIBLE
        } else {
            super.addView(child, index, params)
        }
    }
}
