/*
 * Binds a MapActivity as a no-argument function value. Each call forwards to the activity's
 * onCloseKnownLocationInfo.
 */
package ch.elvinix.florapp.ui.activity.map

import kotlin.jvm.internal.FunctionReferenceImpl

internal class OnCloseKnownLocationInfoReference(receiver: Any?) : FunctionReferenceImpl(0, receiver, MapActivity::class.java, "onCloseKnownLocationInfo", "onCloseKnownLocationInfo()V", 0), () -> kotlin.Unit {
    override fun invoke(): kotlin.Unit {
        (this.receiver as MapActivity).onCloseKnownLocationInfo()
    }
}
