/*
 * Turns a MapActivity into a no-argument function value. Each call casts the stored receiver back
 * to MapActivity and calls its onCloseMissionInfo.
 */
package ch.elvinix.florapp.ui.activity.map

import kotlin.jvm.internal.FunctionReferenceImpl

internal class OnCloseMissionInfoReference(receiver: Any?) : FunctionReferenceImpl(0, receiver, MapActivity::class.java, "onCloseMissionInfo", "onCloseMissionInfo()V", 0), () -> kotlin.Unit {
    override fun invoke(): kotlin.Unit {
        (this.receiver as MapActivity).onCloseMissionInfo()
    }
}
