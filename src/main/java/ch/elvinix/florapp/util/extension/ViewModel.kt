package ch.elvinix.florapp.util.extension

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelLazy
import ch.elvinix.florapp.ui.activity.map.ViewModelFactoryProvider

/**
 * The application the view model was created with.
 */
val AndroidViewModel.application: Application
    get() = getApplication()

/**
 * Lazily gets the activity's view model, created on first use by viewModelProducer, which
 * receives the view model's SavedStateHandle.
 */
inline fun <reified VM : ViewModel> ComponentActivity.viewModels(
    noinline viewModelProducer: (SavedStateHandle) -> VM
): Lazy<VM> {
    return ViewModelLazy(VM::class, ViewModelStoreGetter(this), ViewModelFactoryProvider(this, viewModelProducer))
}
