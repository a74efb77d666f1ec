/*
 * Wraps a MapActivity as a two-argument callback taking a NeophyteReportOccurrence and a Species.
 * Calling it forwards both values, in the same order, to onAddNeophyteOccurrence. Arity 2 in the
 * base constructor matches those two parameters.
 */
package ch.elvinix.florapp.ui.activity.map

import ch.elvinix.florapp.domain.model.NeophyteReportOccurrence
import ch.elvinix.florapp.domain.model.Species
import kotlin.jvm.internal.FunctionReferenceImpl

internal class OnAddNeophyteOccurrenceReference(receiver: Any?) : FunctionReferenceImpl(2, receiver, MapActivity::class.java, "onAddNeophyteOccurrence", "onAddNeophyteOccurrence(Lch/elvinix/florapp/domain/model/NeophyteReportOccurrence;Lch/elvinix/florapp/domain/model/Species;)V", 0), (NeophyteReportOccurrence, Species) -> kotlin.Unit {
    override fun invoke(p1: NeophyteReportOccurrence, p2: Species): kotlin.Unit {
        (this.receiver as MapActivity).onAddNeophyteOccurrence(p1, p2)
    }
}
