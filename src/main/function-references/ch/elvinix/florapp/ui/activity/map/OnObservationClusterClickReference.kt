/*
 * Adapts a MapActivity into a callback that takes a list of ObservationClusterItem and passes it
 * unchanged to onObservationClusterClick. Arity 1 in the base constructor matches that single
 * parameter.
 */
package ch.elvinix.florapp.ui.activity.map

import kotlin.jvm.internal.FunctionReferenceImpl

internal class OnObservationClusterClickReference(receiver: Any?) : FunctionReferenceImpl(1, receiver, MapActivity::class.java, "onObservationClusterClick", "onObservationClusterClick(Ljava/util/List;)V", 0), (List<ObservationClusterItem>) -> kotlin.Unit {
    override fun invoke(p1: List<ObservationClusterItem>): kotlin.Unit {
        (this.receiver as MapActivity).onObservationClusterClick(p1)
    }
}
