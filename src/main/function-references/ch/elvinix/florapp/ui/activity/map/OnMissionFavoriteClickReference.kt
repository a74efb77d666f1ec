/*
 * Turns a MapActivity into a (Boolean) -> Unit whose argument goes to onMissionFavoriteClick. The
 * Z in the descriptor is the JVM code for a primitive boolean.
 */
package ch.elvinix.florapp.ui.activity.map

import kotlin.jvm.internal.FunctionReferenceImpl

internal class OnMissionFavoriteClickReference(receiver: Any?) : FunctionReferenceImpl(1, receiver, MapActivity::class.java, "onMissionFavoriteClick", "onMissionFavoriteClick(Z)V", 0), (Boolean) -> kotlin.Unit {
    override fun invoke(p1: Boolean): kotlin.Unit {
        (this.receiver as MapActivity).onMissionFavoriteClick(p1)
    }
}
