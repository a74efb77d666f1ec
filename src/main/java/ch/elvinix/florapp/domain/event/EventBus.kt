package ch.elvinix.florapp.domain.event

import java.lang.ref.WeakReference

class EventBus  {
    private val listeners = ArrayList<WeakReference<((Event) -> Unit)>>()

    fun register(function: ((Event) -> Unit)) {
        // Held only weakly, so the caller must keep its own reference or the listener may
        // disappear.
        listeners.add(WeakReference(function))
    }

    fun dispatchEvent(event: Event) {
        // Listeners registered while dispatching are not called for this event
        for (i in 0 until listeners.size) {
            listeners[i].get()?.invoke(event)
        }
        listeners.removeAll{ it.get() == null }
    }
}
