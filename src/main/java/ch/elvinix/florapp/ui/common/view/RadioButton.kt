package ch.elvinix.florapp.ui.common.view

import android.content.Context
import android.util.AttributeSet
import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatRadioButton

/**
 * RadioButton that can be programmatically set to checked
 * without triggering an OnCheckListener
 *
 * In order to use you have to call `setCheckedSilent`, otherwise
 * the last OnCheckedChangeListener will be called.
 */
class RadioButton(context: Context, attrs: AttributeSet) : AppCompatRadioButton(context, attrs) {

    /**
     * The listener is remembered so setCheckedSilent can restore it.
     */
    override fun setOnCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener?) {
        this.listener = listener
        super.setOnCheckedChangeListener(listener)
    }

    private var listener: CompoundButton.OnCheckedChangeListener? = null

    fun setCheckedSilent(checked: Boolean) {
        super.setOnCheckedChangeListener(null)
        super.setChecked(checked)
        // Skips the check animation so the silent change shows immediately.
        super.jumpDrawablesToCurrentState()
        super.setOnCheckedChangeListener(listener)
    }

}
