/*
 * Lets a plain view start an activity for a result and get that result back even if the activity
 * was recreated in the meantime. Callbacks are collected in a list; the first time the view is
 * attached, that list is handed to a `BaseViewModelActivity`. Launching looks up the callback's
 * index in the activity and adds a headless `ResponseFragment` holding the view id and that index.
 * When the result arrives, the fragment finds the view by id and calls the callback stored at that
 * index.
 */
package ch.elvinix.florapp.ui.common.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import ch.elvinix.florapp.ui.common.activity.BaseViewModelActivity
import ch.elvinix.florapp.util.extension.getActivity
import ch.elvinix.florapp.util.extension.getAppCompatActivity

/**
 * This is a way to start view-based activity results in a lifecycle-aware manner.
 * [BaseViewModelActivity] "carries" the registered callbacks so that a result can
 * be delivered to them by index, also after the activity was recreated.
 */
class ViewActivityManager(private val view: View) {
    /**
     * All callbacks must be registered before the view is first attached, since that is the only
     * time the list is handed to the activity.
     */
    private val callbacks: MutableList<ActivityResultCallback<ActivityResult>> = ArrayList()

    fun registerForActivityResult(callback: ActivityResultCallback<ActivityResult>): ActivityResultLauncher<Intent> {
        callbacks.add(callback)

        return object : ActivityResultLauncher<Intent>() {
            override fun launch(input: Intent, options: ActivityOptionsCompat?) {

                val activity = view.context.getAppCompatActivity()
                // In any other kind of activity, `launch` silently does nothing.
                if (activity is BaseViewModelActivity) {
                    val callbackIndex = activity.registeredViewCallbackIndex(callback)
                        ?: return

                    val fragmentManager = activity.supportFragmentManager
                    val fragment = ResponseFragment()
                    fragment.viewId = view.id
                    fragment.callbackIndex = callbackIndex
                    fragmentManager.beginTransaction().add(fragment, TAG).commit()
                    // Runs the transaction at once, so the fragment is added and its result
                    // launcher can start before `launch` is called.
                    fragmentManager.executePendingTransactions()

                    fragment.launch(input)
                }
            }

            // Callbacks stay registered for the life of the view; nothing is removed here.
            override fun unregister() {
                // NOOP
            }

            override val contract: ActivityResultContract<Intent, *>
                get() = ActivityResultContracts.StartActivityForResult()
        }
    }

    /**
     * Must have a public no-argument constructor so the fragment manager can recreate it after
     * recreation; its two ids are restored from the saved state.
     */
    class ResponseFragment : Fragment() {
        var viewId = 0
        var callbackIndex = 0

        private val action: ActivityResultLauncher<Intent> =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                parentFragmentManager.beginTransaction().remove(this@ResponseFragment).commit()
                // The view is found again by id, so it needs an id that still resolves in the
                // recreated activity.
                val view = requireActivity().findViewById<View>(viewId)
                if (view != null) {
                    val activity = view.context.getActivity()
                    if (activity is BaseViewModelActivity) {
                        val callback =
                            activity.registeredViewCallback(callbackIndex)
                        @Suppress("UNCHECKED_CAST")
                        (callback as ActivityResultCallback<ActivityResult>?)?.onActivityResult(result)
                    }
                }
            }

        fun launch(input: Intent) {
            action.launch(input)
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            if (savedInstanceState != null) {
                viewId = savedInstanceState.getInt("viewID")
                callbackIndex = savedInstanceState.getInt("requestCode")
            }
        }

        override fun onSaveInstanceState(outState: Bundle) {
            super.onSaveInstanceState(outState)
            outState.putInt("viewID", viewId)
            outState.putInt("requestCode", callbackIndex)
        }
    }

    private val onAttachStateChangeListener: View.OnAttachStateChangeListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            val activity: Activity? = view.context.getActivity()
            if (activity is BaseViewModelActivity) {
                // Passes the same list object to the activity, not a copy of its contents.
                activity.addRegisteredViewCallbacks(callbacks)
            }
            // The listener removes itself after the first attach, so the callbacks are handed over
            // only once.
            view.removeOnAttachStateChangeListener(this)
        }

        override fun onViewDetachedFromWindow(v: View) {

        }
    }


    init {
        // Registration happens at construction, so the manager must be created before the view is
        // first attached for its callbacks to reach the activity.
        view.addOnAttachStateChangeListener(onAttachStateChangeListener)
    }

    companion object {
        /**
         * All `ResponseFragment` instances are added under this single tag.
         */
        private const val TAG = "__ViewActivityManager__"
    }
}
