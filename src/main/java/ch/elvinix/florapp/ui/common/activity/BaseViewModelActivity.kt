/*
 * Extends AppCompatActivity with a deferred activity result, ViewModel creation through a
 * caller-supplied creator, and launchers for activity and dialog results. setResultCode and
 * setResultValue only fill pendingResultCode and pendingResultIntent. These survive recreation
 * through onSaveInstanceState and onCreate, and finish hands them to setResult. getViewModel wraps
 * a ViewModelCreator in a factory that ignores the requested class. registerForDialogResult ties
 * each dialog to a fragment-result listener through a numbered key placed in the dialog's
 * arguments, and shows the dialog only once the activity is resumed.
 */
package ch.elvinix.florapp.ui.common.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import ch.elvinix.florapp.ui.common.dialog.DialogResult
import ch.elvinix.florapp.ui.common.dialog.DialogResultCallback
import ch.elvinix.florapp.ui.common.dialog.DialogResultLauncher
import com.google.firebase.Firebase
import com.google.firebase.crashlytics.crashlytics
import java.io.Serializable
import kotlinx.coroutines.launch

abstract class BaseViewModelActivity : AppCompatActivity() {

    companion object {

    }

    /**
     * Holds the last instance returned by getViewModel.
     */
    private var viewModel: ViewModel? = null

    /**
     * A null code or intent means that part of the result was never set.
     */
    private var pendingResultCode: Int? = null
    private var pendingResultIntent: Intent? = null

    private var savedInstanceState: Bundle? = null

    /**
     * Kept in registration order, so registeredViewCallback and registeredViewCallbackIndex
     * convert between a callback and its position.
     */
    private val registeredViewCallbacks: MutableList<ActivityResultCallback<*>> =
        mutableListOf()

    /**
     * Incremented before use, so the first key ends in 1. A recreated activity starts again at 0,
     * so keys line up again only if registrations run in the same order.
     */
    private var dialogResultContracts = 0

    override fun onCreate(
        savedInstanceState: Bundle?,
    ) {

        super.onCreate(savedInstanceState)

        Firebase.crashlytics.log(
            "Start ${this::class.java.simpleName}",
        )

        this.savedInstanceState = savedInstanceState

        // Only a restored instance can have a pending result to read back.
        if (
            savedInstanceState != null
        ) {

            // From API 33 the typed overload is used, with Integer as the class because the code
            // was stored boxed. Older versions use the deprecated call and a safe cast, which
            // gives null when the key is absent.
            pendingResultCode = if (
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ) {
                savedInstanceState.getSerializable(
                    "BaseViewModelActivity.resultCode",
                    Int::class.javaObjectType,
                )
            } else {
                @Suppress("DEPRECATION")
                savedInstanceState.getSerializable(
                    "BaseViewModelActivity.resultCode"
                ) as? Int
            }

            pendingResultIntent = if (
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ) {
                savedInstanceState.getParcelable(
                    "BaseViewModelActivity.resultIntent",
                    Intent::class.java,
                )
            } else {
                @Suppress("DEPRECATION")
                savedInstanceState.getParcelable(
                    "BaseViewModelActivity.resultIntent"
                ) as? Intent
            }
        }
    }

    override fun onSaveInstanceState(
        bundle: Bundle,
    ) {
        super.onSaveInstanceState(bundle)
        // Null values are written as null and read back as null, so an unset result stays unset
        // after recreation.
        bundle.putSerializable(
            "BaseViewModelActivity.resultCode",
            pendingResultCode,
        )
        bundle.putParcelable(
            "BaseViewModelActivity.resultIntent",
            pendingResultIntent,
        )
    }

    override fun finish() {

        // setResult is skipped when nothing was set, leaving any result set elsewhere untouched.
        if (
            pendingResultCode != null ||
            pendingResultIntent != null
        ) {

            // An intent without a code is sent as RESULT_CANCELED; for example,
            // setResultValue("a", "b") alone finishes with RESULT_CANCELED and extra a = "b".
            setResult(
                pendingResultCode ?: RESULT_CANCELED,
                pendingResultIntent,
            )
        }

        // setResult has to run before super.finish for the result to reach the caller.
        super.finish()
    }

    fun setResultCode(
        code: Int,
    ) {
        pendingResultCode = code
    }

    fun setResultValue(
        key: String,
        value: Any?,
    ) {

        // Created on first use and kept, so repeated calls add extras to the same intent.
        val intent =
            pendingResultIntent ?: Intent()
                .also { pendingResultIntent = it }

        // String is tested first and so takes the String overload. Other Serializable values take
        // the Serializable overload. Null and any other type are ignored.
        when (
            value
        ) {

            is String ->
                intent.putExtra(key, value)

            is Serializable ->
                intent.putExtra(key, value)
        }
    }

    fun addRegisteredViewCallbacks(
        callbacks: List<ActivityResultCallback<*>>,
    ) {
        registeredViewCallbacks.addAll(callbacks)
    }

    fun registeredViewCallback(
        index: Int,
    ): ActivityResultCallback<*>? {
        // An out-of-range index returns null instead of throwing.
        return registeredViewCallbacks.getOrNull(index)
    }

    fun registeredViewCallbackIndex(
        callback: ActivityResultCallback<*>,
    ): Int? {

        // indexOf compares with equals and returns the first match; its -1 for no match becomes
        // null.
        val index = registeredViewCallbacks.indexOf(callback)

        return when {
            index >= 0 -> index
            else -> null
        }
    }

    /**
     * ViewModelProvider reuses an instance already held for this activity and class, for example
     * across a rotation, so the creator runs only when none exists yet.
     */
    protected fun <T : ViewModel> getViewModel(
        viewModelClass: Class<T>,
        viewModelCreator: ViewModelCreator,
    ): T {

        val viewModelFactory =
            getFactory(viewModelCreator)

        val viewModel =
            ViewModelProvider(
                this,
                viewModelFactory,
            )[viewModelClass]

        this.viewModel = viewModel

        return viewModel
    }

    private fun getFactory(
        viewModelCreator: ViewModelCreator,
    ): ViewModelProvider.Factory {

        return object : ViewModelProvider.Factory {

            // The creator alone decides which instance is returned
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(
                modelClass: Class<T>
            ): T {
                // The creator always receives null arguments. The cast to T is unchecked, so the
                // creator must return an instance of the requested class.
                return viewModelCreator.create(
                    null,
                ) as T
            }
        }
    }

    /**
     * Wraps the callback in StartActivityForResult; like any registerForActivityResult, it must be
     * called before the activity is started.
     */
    protected fun registerForActivityResult(
        callback: ActivityResultCallback<ActivityResult>
    ): ActivityResultLauncher<Intent> {

        return registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            callback,
        )
    }

    protected fun registerForDialogResult(
        callback: DialogResultCallback,
    ): DialogResultLauncher {

        // Each registration gets its own key so results reach the right callback
        val key =
            "BaseViewModelActivity.dialogKey${ ++dialogResultContracts }"

        // Because the listener is tied to this activity's lifecycle, results are delivered while
        // it is at least started, and the listener is dropped when it is destroyed.
        supportFragmentManager.setFragmentResultListener(
            key,
            this,
        ) { _, resultBundle ->
            callback.onDialogResult(
                DialogResult(
                    code = resultBundle.getInt(
                        "resultCode",
                    ),
                    data = resultBundle.getBundle(
                        "resultData",
                    ),
                )
            )
        }

        return DialogResultLauncher { dialogFragment ->
            lifecycleScope.launch {
                // Waiting for RESUMED keeps show from running after the fragment manager has saved
                // its state.
                lifecycle.withResumed {
                    // Adds the key to any arguments the caller already set instead of replacing
                    // them.
                    dialogFragment.arguments =
                        (dialogFragment.arguments ?: Bundle()).apply {
                            putString(
                                "BaseDialogFragment.key",
                                key,
                            )
                        }

                    dialogFragment.show(
                        supportFragmentManager,
                        null,
                    )
                }
            }
        }
    }

    /**
     * Accepts arguments, but getFactory always passes null.
     */
    fun interface ViewModelCreator {

        fun create(
            arguments: Bundle?,
        ): ViewModel
    }
}
