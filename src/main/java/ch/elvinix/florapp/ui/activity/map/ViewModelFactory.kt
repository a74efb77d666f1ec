/*
 * Builds ViewModels through a supplied producer, handing it the SavedStateHandle for the
 * activity's saved state. The null passed to the base class means no default arguments, and create
 * ignores both the key and the requested class.
 */
package ch.elvinix.florapp.ui.activity.map

import androidx.activity.ComponentActivity
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

class ViewModelFactory(
    activity: ComponentActivity,
    private val viewModelProducer: (SavedStateHandle) -> ViewModel,
) : AbstractSavedStateViewModelFactory(activity, null) {

    override fun <T : ViewModel> create(
        key: String,
        modelClass: Class<T>,
        handle: SavedStateHandle,
    ): T {
        val viewModel = viewModelProducer(handle)
        // The producer's result is cast to T without a check, so callers must request the class
        // the producer actually builds.
        return viewModel as T
    }
}
