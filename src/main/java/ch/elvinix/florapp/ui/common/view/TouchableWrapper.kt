/*
 * Wraps its content in a `FrameLayout` that reports every touch event reaching it to an optional
 * listener before normal dispatch. The listener can only observe events: dispatch to the children
 * goes ahead whatever the listener does.
 */
package ch.elvinix.florapp.ui.common.view

import android.content.Context
import android.view.MotionEvent
import android.widget.FrameLayout

class TouchableWrapper(context: Context) : FrameLayout(context) {
    /**
     * This listener type is separate from `View.OnTouchListener`, so `setOnTouchListener` here
     * does not replace the view's standard touch listener.
     */
    fun interface OnTouchListener {
        fun onTouch(event: MotionEvent)
    }

    private var onTouchListener: OnTouchListener? = null

    fun getOnTouchListener(): OnTouchListener? {
        return onTouchListener
    }

    fun setOnTouchListener(onTouchListener: OnTouchListener?) {
        this.onTouchListener = onTouchListener
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        onTouchListener?.onTouch(event)

        // The result of the normal dispatch decides whether the event counts as consumed.
        return super.dispatchTouchEvent(event)
    }
}
