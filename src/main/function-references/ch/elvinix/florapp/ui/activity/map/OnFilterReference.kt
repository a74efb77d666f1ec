/*
 * Wraps a MapActivity as a no-argument callback that calls its onFilter method when invoked.
 */
package ch.elvinix.florapp.ui.activity.map

import kotlin.jvm.internal.FunctionReferenceImpl

internal class OnFilterReference(receiver: Any?) : FunctionReferenceImpl(0, receiver, MapActivity::class.java, "onFilter", "onFilter()V", 0), () -> kotlin.Unit {
    override fun invoke(): kotlin.Unit {
        (this.receiver as MapActivity).onFilter()
    }
}
