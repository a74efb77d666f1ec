/*
 * Wraps a MapActivity as a no-argument callback that invokes its onRemoveFilter method.
 */
package ch.elvinix.florapp.ui.activity.map

import kotlin.jvm.internal.FunctionReferenceImpl

internal class OnRemoveFilterReference(receiver: Any?) : FunctionReferenceImpl(0, receiver, MapActivity::class.java, "onRemoveFilter", "onRemoveFilter()V", 0), () -> kotlin.Unit {
    override fun invoke(): kotlin.Unit {
        (this.receiver as MapActivity).onRemoveFilter()
    }
}
