package ch.elvinix.florapp.util.livedata

/**
 * NonNullLiveData whose value can be set and posted by its owner.
 */
class NonNullMutableLiveData<T : Any>(value: T) : NonNullLiveData<T>(value) {
    public override fun postValue(value: T) {
        super.postValue(value)
    }

    public override fun setValue(value: T) {
        super.setValue(value)
    }
}
