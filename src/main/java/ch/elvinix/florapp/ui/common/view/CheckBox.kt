/*
 * A checkbox that can change its checked state without notifying its listener. It keeps its own
 * copy of the listener, so setCheckedSilent can detach it, set the state without animation, and
 * attach it again; a value equal to the current state is ignored.
 */
package ch.elvinix.florapp.ui.common.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckBox

class CheckBox(context: Context, attrs: AttributeSet) : AppCompatCheckBox(context, attrs) {

    private var listener: OnCheckedChangeListener? = null

    override fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
        this.listener = listener
        super.setOnCheckedChangeListener(listener)
    }

    fun setCheckedSilent(checked: Boolean) {
        if (checked != isChecked) {
            super.setOnCheckedChangeListener(null)
            super.setChecked(checked)
            super.jumpDrawablesToCurrentState() // Skips the state animation
            super.setOnCheckedChangeListener(listener)
        }
    }
}
