/*
 * Lets a MapActivity's onCloseOccurrenceSectorInfo be passed as a () -> Unit. Arity 0 and the
 * descriptor given to the base class match that method.
 */
package ch.elvinix.florapp.ui.activity.map

import kotlin.jvm.internal.FunctionReferenceImpl

internal class OnCloseOccurrenceSectorInfoReference(receiver: Any?) : FunctionReferenceImpl(0, receiver, MapActivity::class.java, "onCloseOccurrenceSectorInfo", "onCloseOccurrenceSectorInfo()V", 0), () -> kotlin.Unit {
    override fun invoke(): kotlin.Unit {
        (this.receiver as MapActivity).onCloseOccurrenceSectorInfo()
    }
}
