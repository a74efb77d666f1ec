/*
 * Base dialog fragment that records a result code and optional Bundle and delivers them as a
 * fragment result once the dialog is dismissed. Subclasses call setResult before dismissing, and a
 * cancel overwrites that with RESULT_CANCELED. The pending result is saved with instance state and
 * restored in onCreateDialog, so it survives recreation. Delivery only happens when the arguments
 * carry a string under BaseDialogFragment.key, which becomes the request key; the result bundle
 * uses the same resultCode and resultData keys.
 */
package ch.elvinix.florapp.ui.common.dialog

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import ch.elvinix.florapp.data.DependencyProvider

abstract class BaseDialogFragment : DialogFragment() {

    companion object {

        private const val RESULT_CODE = "resultCode"

        private const val RESULT_DATA = "resultData"

    }

    private val domainService by lazy { DependencyProvider.domainService(requireContext()) }

    /**
     * Starts at 0, the value of Activity.RESULT_CANCELED, so a dismissal without setResult reports
     * a cancel.
     */
    private var resultCode = 0

    private var resultData: Bundle? = null

    fun show(activity: AppCompatActivity) {
        show(activity.supportFragmentManager, null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putInt(RESULT_CODE, resultCode)
        outState.putParcelable(RESULT_DATA, resultData)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        savedInstanceState?.let { bundle ->
            resultCode = bundle.getInt(RESULT_CODE)
            resultData = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getParcelable(RESULT_DATA, Bundle::class.java)
            } else {
                @Suppress("DEPRECATION")
                bundle.getParcelable<Parcelable>(RESULT_DATA) as? Bundle
            }
        }

        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        arguments?.getString("BaseDialogFragment.key")?.let { key ->
            setFragmentResult(key, Bundle().also { bundle ->
                bundle.putInt(RESULT_CODE, resultCode)
                bundle.putBundle(RESULT_DATA, resultData)
            })
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)

        // Cancelling runs before the dismiss that sends the result, so a cancel reports
        // RESULT_CANCELED with no data, whatever setResult stored earlier.
        setResult(Activity.RESULT_CANCELED)
    }

    protected fun setResult(resultCode: Int, resultData: Bundle? = null) {
        this.resultCode = resultCode
        this.resultData = resultData
    }

}
