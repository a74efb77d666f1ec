/*
 * An image button that responds to a long press by handing itself and its content description to
 * ViewUtils.showCheatSheet.
 */
package ch.elvinix.florapp.ui.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatImageButton

class ImageButtonEx(context: Context, attrs: AttributeSet) : AppCompatImageButton(context, attrs) {

    init {
        setOnLongClickListener { view: View ->
            ViewUtils.showCheatSheet(view, contentDescription)
            // Returning true marks the long press as consumed, so no other long-click handling
            // runs.
            true
        }
    }
}
