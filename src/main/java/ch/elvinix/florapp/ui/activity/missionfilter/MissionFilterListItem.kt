/*
 * Shows one filter label with a close button in a vertically centred row, and pressing close calls
 * the owner's onClose callback.
 */
package ch.elvinix.florapp.ui.activity.missionfilter

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import ch.elvinix.florapp.R

class MissionFilterListItem(context: Context, attrs: AttributeSet?) : LinearLayout(
    context,
    attrs
) {
    private val textView: TextView
    private val closeButton: ImageButton

    constructor(context: Context) : this(context, null)

    init {
        inflate(context, R.layout.mission_filter_list_item, this)

        textView = findViewById(R.id.text)
        closeButton = findViewById(R.id.close)

        // onClose is read at click time, so a callback set after construction still runs, and with
        // none set nothing happens.
        closeButton.setOnClickListener {
            onClose?.invoke()
        }

        gravity = Gravity.CENTER_VERTICAL
    }

    /**
     * Setting text copies it straight into the label.
     */
    var text: String? = ""
        set(value) {
            field = value
            textView.text = value
        }

    var onClose: (() -> Unit)? = null
}
