/*
 * Static helpers for Android views: briefly disabling a view after a tap, resolving a theme
 * dimension, finding the overflow menu button, marking a view tree for relayout, scrolling a
 * ListView or ScrollView to a target, focusing with the soft keyboard, and placing a toast next to
 * a view. Several helpers defer their work with View.post, postDelayed or a layout listener so it
 * runs after pending layout, when positions and visible ranges are current.
 * scrollToFirstVisibleView hands its chosen view to scrollToView. The helpers keep no mutable
 * state between calls.
 */
package ch.elvinix.florapp.ui.common.view

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ListView
import android.widget.ScrollView
import android.widget.Toast
import androidx.annotation.AttrRes
import ch.elvinix.florapp.R

object ViewUtils {

    /**
     * Log tag used by scrollToView when no enclosing ScrollView is found.
     */
    private val TAG = ViewUtils::class.simpleName

    /**
     * Disables v, schedules it to be re-enabled one second later on its message queue, then runs
     * then synchronously; while disabled the view receives no further clicks, so repeated taps
     * within that second are dropped.
     */
    @JvmStatic
    fun debounce(v: View, then: Runnable) {
        v.isEnabled = false
        v.postDelayed({
            v.isEnabled = true
        }, 1000L)
        then.run()
    }

    /**
     * Returns the theme attribute's value as pixels using the context's display metrics, or 0 when
     * the theme does not resolve the attribute; resolveRefs=true follows references to dimension
     * resources. Example: an attribute of 56dp at density 2.0 gives 112.
     */
    @JvmStatic
    fun dimensionFromAttribute(c: Context, @AttrRes attr: Int): Int {
        val outValue = TypedValue()
        val theme = c.theme
        val resolved = theme.resolveAttribute(attr, outValue, true)
        return if (resolved) {
            TypedValue.complexToDimensionPixelSize(outValue.data, c.resources.displayMetrics)
        } else {
            0
        }
    }

    /**
     * Calls then with the first window view whose content description matches R.string.overflow.
     * If the decor view is laid out with no layout pending, it searches at once; otherwise it
     * waits for the next layout change. If no view matches, then is never called.
     */
    @JvmStatic
    fun withOverflowMenuView(a: Activity, then: (View) -> Unit) {
        val v = a.window.decorView
        if (v.isLaidOut && !v.isLayoutRequested) {
            val overflowMenuViews = ArrayList<View>()
            v.findViewsWithText(overflowMenuViews, a.getString(R.string.overflow), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
            if (overflowMenuViews.isNotEmpty()) {
                then(overflowMenuViews[0])
            }
        } else {
            v.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    val vx = v!!
                    // Removing the listener first makes the search and callback run only once, on
                    // the first layout change.
                    vx.removeOnLayoutChangeListener(this)
                    val overflowMenuViews = ArrayList<View>()
                    vx.findViewsWithText(overflowMenuViews, a.getString(R.string.overflow), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
                    if (overflowMenuViews.isNotEmpty()) {
                        then(overflowMenuViews[0])
                    }
                }
            })
        }
    }

    /**
     * Marks v and every descendant, depth-first, as needing layout; it does not itself request a
     * layout pass.
     */
    fun forceLayout(v: View) {
        v.forceLayout()
        if (v is ViewGroup) {
            var i = 0
            while (i < v.childCount) {
                forceLayout(v.getChildAt(i))
                i++
            }
        }
    }

    /**
     * Number of items short of the target at which scrollToItem lands after a jump, so the smooth
     * scroll covers about this many items.
     */
    private const val FAST_SCROLL_STOP = 10

    /**
     * Posted so first and last visible positions reflect the current layout. A target more than
     * FAST_SCROLL_STOP items outside the visible range is first jumped near to, then reached with
     * a smooth scroll. Example: visible 50..59, target 5: 5 < 40, so setSelection(15), then a
     * smooth scroll from 15 to 5.
     */
    @JvmStatic
    fun scrollToItem(v: ListView, itemIndex: Int) {
        v.post {
            val visibleStart = v.firstVisiblePosition
            val visibleEnd = v.lastVisiblePosition
            if (itemIndex < visibleStart - FAST_SCROLL_STOP) {
                v.setSelection(itemIndex + FAST_SCROLL_STOP)
            } else if (itemIndex > visibleEnd + FAST_SCROLL_STOP) {
                // Subtracting the visible count lands the bottom of the list near the stop point.
                // Example: visible 0..9, target 100: 100 > 19, selection 100 - 10 - 10 = 80, so
                // roughly 80..89 show, ten short of 100.
                v.setSelection(itemIndex - FAST_SCROLL_STOP - (visibleEnd - visibleStart + 1))
            }
            // The second post lets the jump lay out first, so the smooth scroll starts from the
            // new position.
            v.post {
                v.smoothScrollToPosition(itemIndex)
            }
        }
    }

    /**
     * Walks up the parents, adding each top offset, until it reaches a ScrollView, giving v's y
     * within that ScrollView's content; a non-View parent ends the walk. It then smooth-scrolls so
     * v sits a quarter of the ScrollView's height below its top, or logs an error when there is no
     * ScrollView.
     */
    @JvmStatic
    fun scrollToView(v: View) {
        v.post {
            var yOffset = v.top
            var parent = v.parent
            var scrollView: ScrollView? = null
            while (parent != null && scrollView == null) {
                if (parent is ScrollView) {
                    scrollView = parent
                } else {
                    if (parent is View) {
                        yOffset += parent.top
                        parent = parent.parent
                    } else {
                        break
                    }
                }
            }
            if (scrollView != null) {
                val area = Rect()
                scrollView.getHitRect(area)
                // Example: an 800-pixel-high ScrollView and a view at content y 1000 scroll to
                // 800, leaving the view 200 pixels below the top edge.
                scrollView.smoothScrollTo(0, yOffset - area.height() / 4)
            } else {
                Log.e(TAG, "scrollToView() cannot scroll to specified view because it is not contained in a ScrollView")
            }
        }
    }

    /**
     * Only the first argument that isShown (itself and all its ancestors visible, attached to a
     * window) is scrolled to, returning true; false when none is shown or no views are passed.
     */
    @JvmStatic
    fun scrollToFirstVisibleView(vararg vs: View): Boolean {
        vs.forEach {
            if (it.isShown) {
                scrollToView(it)
                return true
            }
        }
        return false
    }

    /**
     * Posted so focus is requested after pending layout. If v takes focus, the keyboard is
     * requested for the focused child of a ViewGroup, or for v itself; SHOW_IMPLICIT marks this as
     * not an explicit user request, so the system may decline.
     */
    @JvmStatic
    fun focus(v: View) {
        v.post {
            if (v.requestFocus()) {
                val target = if (v is ViewGroup) v.focusedChild ?: v else v
                val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(target, InputMethodManager.SHOW_IMPLICIT)
            }
        }
    }

    /**
     * Shows a short toast with s next to v, on the side of the visible display frame nearest v's
     * center. Horizontally it aligns with v's left edge when that center is in the left half, else
     * with v's right edge. Example: frame width 1080, a 100-wide view at x 900 has center 950, so
     * END with offset 1080 - 900 - 100 = 80.
     */
    fun showCheatSheet(v: View, s: CharSequence) {
        val screenPos = IntArray(2)
        v.getLocationOnScreen(screenPos)

        val displayFrame = Rect()
        v.getWindowVisibleDisplayFrame(displayFrame)

        val width = v.width
        val height = v.height
        val midy = screenPos[1] + height / 2
        val midx = screenPos[0] + width / 2
        val screenWidth = displayFrame.width()

        var gravity: Int
        val x: Int
        val y: Int

        if (midx < screenWidth / 2) {
            gravity = Gravity.START
            x = screenPos[0] // left edge aligns with view's left
        } else {
            gravity = Gravity.END
            x = screenWidth - screenPos[0] - width // right edge aligns with view's right
        }

        if (midy < displayFrame.height() / 2) {
            gravity = gravity or Gravity.TOP
            // With TOP gravity, y is the distance from the frame's top edge to v's bottom edge.
            y = screenPos[1] + height - displayFrame.top // below view
        } else {
            gravity = gravity or Gravity.BOTTOM
            // With BOTTOM gravity, y is measured from the bottom edge, using the frame height and
            // v's screen position.
            y = displayFrame.height() - screenPos[1] + height - displayFrame.top // above view
        }

        val cheatSheet = Toast.makeText(v.context, s, Toast.LENGTH_SHORT)
        cheatSheet.setGravity(gravity, x, y)
        cheatSheet.show()
    }
}
