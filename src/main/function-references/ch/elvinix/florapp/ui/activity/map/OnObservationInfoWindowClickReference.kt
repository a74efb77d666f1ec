/*
 * Binds a MapActivity as a callback that takes a MapViewModel.State.Observation and forwards it to
 * onObservationInfoWindowClick. The base class records the owner class, name and JVM descriptor of
 * that method.
 */
package ch.elvinix.florapp.ui.activity.map

import kotlin.jvm.internal.FunctionReferenceImpl

internal class OnObservationInfoWindowClickReference(receiver: Any?) : FunctionReferenceImpl(1, receiver, MapActivity::class.java, "onObservationInfoWindowClick", "onObservationInfoWindowClick(Lch/elvinix/florapp/ui/activity/map/MapViewModel\$State\$Observation;)V", 0), (MapViewModel.State.Observation) -> kotlin.Unit {
    override fun invoke(p1: MapViewModel.State.Observation): kotlin.Unit {
        (this.receiver as MapActivity).onObservationInfoWindowClick(p1)
    }
}
