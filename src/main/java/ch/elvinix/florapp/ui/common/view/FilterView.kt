/*
 * Wraps the filter layout's text field and clear button and forwards each text change, as a
 * String, to one OnTextChangedListener. The clear button empties the field, and the listener
 * receives that as an empty string. Further TextWatchers can be added beside the internal one.
 */
package ch.elvinix.florapp.ui.common.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import ch.elvinix.florapp.R

class FilterView(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {

    private val textView: EditText

    /**
     * Declared before init, which attaches it to the field; Kotlin runs property initializers and
     * init blocks in order, so below init it would not yet be set.
     */
    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            onTextChangedListener?.onTextChanged(s.toString())
        }

        override fun afterTextChanged(s: Editable?) {
        }
    }

    private var onTextChangedListener: OnTextChangedListener? = null

    /**
     * Replaces any earlier listener, and null stops forwarding; only one listener is held.
     */
    fun setOnTextChangedListener(listener: OnTextChangedListener?) {
        onTextChangedListener = listener
    }

    init {
        View.inflate(context, R.layout.filter, this)

        textView = findViewById<EditText>(R.id.filter_text).apply {
            addTextChangedListener(textWatcher)
        }

        findViewById<ImageView>(R.id.filter_clear).setOnClickListener {
            onClearClick()
        }

        isFocusable = true
        setBackgroundResource(R.drawable.filter_background)
        setPadding(0, 0, 0, 0)
    }

    var text: String
        get() = textView.text.toString()
        set(value) {
            // Skips equal values, so assigning the current text does not fire the watchers.
            if (text != value) {
                textView.setText(value);
            }
        }

    fun addTextChangedListener(watcher: TextWatcher) {
        textView.addTextChangedListener(watcher)
    }

    private fun onClearClick() {
        textView.setText("")
    }

    fun interface OnTextChangedListener {
        fun onTextChanged(text: String)
    }
}
