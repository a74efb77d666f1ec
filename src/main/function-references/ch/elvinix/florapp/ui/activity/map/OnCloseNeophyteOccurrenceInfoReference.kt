/*
 * Exposes MapActivity.onCloseNeophyteOccurrenceInfo as a no-argument function. The activity is
 * held as the bound receiver, and each call goes to that method.
 */
package ch.elvinix.florapp.ui.activity.map

import kotlin.jvm.internal.FunctionReferenceImpl

internal class OnCloseNeophyteOccurrenceInfoReference(receiver: Any?) : FunctionReferenceImpl(0, receiver, MapActivity::class.java, "onCloseNeophyteOccurrenceInfo", "onCloseNeophyteOccurrenceInfo()V", 0), () -> kotlin.Unit {
    override fun invoke(): kotlin.Unit {
        (this.receiver as MapActivity).onCloseNeophyteOccurrenceInfo()
    }
}
