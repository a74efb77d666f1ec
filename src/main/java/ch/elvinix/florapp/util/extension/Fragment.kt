/*
 * Shows or hides a fragment through its parent manager, in its own committed transaction.
 */
package ch.elvinix.florapp.util.extension

import androidx.fragment.app.Fragment

fun Fragment.setVisible(visible: Boolean) {
    parentFragmentManager
        .beginTransaction()
        .apply {
            if (visible) show(this@setVisible) else hide(this@setVisible)
            commit()
        }
}
