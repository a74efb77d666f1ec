/*
 * Wraps a MapActivity as a one-argument callback that receives a NeophyteReportOccurrence and
 * hands it to onMoveToNeophyteOccurrence. The receiver is cast back to MapActivity on every call,
 * so a receiver of any other type makes invoke throw.
 */
package ch.elvinix.florapp.ui.activity.map

import ch.elvinix.florapp.domain.model.NeophyteReportOccurrence
import kotlin.jvm.internal.FunctionReferenceImpl

internal class OnMoveToNeophyteOccurrenceReference(receiver: Any?) : FunctionReferenceImpl(1, receiver, MapActivity::class.java, "onMoveToNeophyteOccurrence", "onMoveToNeophyteOccurrence(Lch/elvinix/florapp/domain/model/NeophyteReportOccurrence;)V", 0), (NeophyteReportOccurrence) -> kotlin.Unit {
    override fun invoke(p1: NeophyteReportOccurrence): kotlin.Unit {
        (this.receiver as MapActivity).onMoveToNeophyteOccurrence(p1)
    }
}
