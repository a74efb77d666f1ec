/*
 * Adapts a MapActivity into a callback that takes a list of MissionClusterItem and passes it
 * unchanged to onMissionClusterClick. The descriptor names java.util.List, the JVM type behind
 * Kotlin's List.
 */
package ch.elvinix.florapp.ui.activity.map

import kotlin.jvm.internal.FunctionReferenceImpl

internal class OnMissionClusterClickReference(receiver: Any?) : FunctionReferenceImpl(1, receiver, MapActivity::class.java, "onMissionClusterClick", "onMissionClusterClick(Ljava/util/List;)V", 0), (List<MissionClusterItem>) -> kotlin.Unit {
    override fun invoke(p1: List<MissionClusterItem>): kotlin.Unit {
        (this.receiver as MapActivity).onMissionClusterClick(p1)
    }
}
