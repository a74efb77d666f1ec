/*
 * Wraps a MapActivity as a no-argument callback that calls its onAddObservation method.
 */
package ch.elvinix.florapp.ui.activity.map

import kotlin.jvm.internal.FunctionReferenceImpl

internal class OnAddObservationReference(receiver: Any?) : FunctionReferenceImpl(0, receiver, MapActivity::class.java, "onAddObservation", "onAddObservation()V", 0), () -> kotlin.Unit {
    /**
     * Throws if the stored receiver is not a MapActivity.
     */
    override fun invoke(): kotlin.Unit {
        (this.receiver as MapActivity).onAddObservation()
    }
}
