/*
 * Supplies a new ViewModelFactory, built from the stored activity and producer, every time it is
 * invoked. Nothing is cached between calls.
 */
package ch.elvinix.florapp.ui.activity.map

import androidx.activity.ComponentActivity
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

class ViewModelFactoryProvider(
    private val activity: ComponentActivity,
    private val viewModelProducer: (SavedStateHandle) -> ViewModel,
) : () -> ViewModelFactory {

    override fun invoke(): ViewModelFactory {
        return ViewModelFactory(activity, viewModelProducer)
    }
}
