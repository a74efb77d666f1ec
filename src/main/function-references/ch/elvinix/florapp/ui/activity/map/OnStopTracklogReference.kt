/*
 * Wraps a MapActivity as a no-argument callback that calls onStopTracklog on it when invoked.
 */
package ch.elvinix.florapp.ui.activity.map

import kotlin.jvm.internal.FunctionReferenceImpl

internal class OnStopTracklogReference(receiver: Any?) : FunctionReferenceImpl(0, receiver, MapActivity::class.java, "onStopTracklog", "onStopTracklog()V", 0), () -> kotlin.Unit {
    override fun invoke(): kotlin.Unit {
        (this.receiver as MapActivity).onStopTracklog()
    }
}
