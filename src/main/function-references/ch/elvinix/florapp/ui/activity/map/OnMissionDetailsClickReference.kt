/*
 * Binds a MapActivity as a callback that takes a MapViewModel.State.MissionInfo and forwards it to
 * onMissionDetailsClick. The descriptor uses $ because MissionInfo is nested in State, which is
 * nested in MapViewModel.
 */
package ch.elvinix.florapp.ui.activity.map

import kotlin.jvm.internal.FunctionReferenceImpl

internal class OnMissionDetailsClickReference(receiver: Any?) : FunctionReferenceImpl(1, receiver, MapActivity::class.java, "onMissionDetailsClick", "onMissionDetailsClick(Lch/elvinix/florapp/ui/activity/map/MapViewModel\$State\$MissionInfo;)V", 0), (MapViewModel.State.MissionInfo) -> kotlin.Unit {
    override fun invoke(p1: MapViewModel.State.MissionInfo): kotlin.Unit {
        (this.receiver as MapActivity).onMissionDetailsClick(p1)
    }
}
