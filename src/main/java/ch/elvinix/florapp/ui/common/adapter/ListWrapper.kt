/*
 * Base row holder that keeps the row's Context; populate does nothing unless overridden.
 */
package ch.elvinix.florapp.ui.common.adapter

import android.content.Context
import android.view.View

abstract class ListWrapper<T>(view: View) {

    protected val context: Context = view.context

    open fun populate(item: T, selected: Boolean) {
    }

}
