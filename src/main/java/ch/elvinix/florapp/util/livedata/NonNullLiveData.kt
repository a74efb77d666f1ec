package ch.elvinix.florapp.util.livedata

import androidx.lifecycle.LiveData

/**
 * LiveData that always holds a value: it starts with one and only non-null values can be set.
 */
open class NonNullLiveData<T : Any>(value: T) : LiveData<T>(value) {
    override fun getValue(): T = super.getValue()!!
}
