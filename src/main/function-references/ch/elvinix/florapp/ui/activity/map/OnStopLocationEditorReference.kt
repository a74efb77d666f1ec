/*
 * Adapts a MapActivity into a (LocationInfo) -> Unit that hands its argument to
 * onStopLocationEditor. The base-constructor descriptor names that method's single LocationInfo
 * parameter and its void return.
 */
package ch.elvinix.florapp.ui.activity.map

import ch.elvinix.florapp.domain.model.LocationInfo
import kotlin.jvm.internal.FunctionReferenceImpl

internal class OnStopLocationEditorReference(receiver: Any?) : FunctionReferenceImpl(1, receiver, MapActivity::class.java, "onStopLocationEditor", "onStopLocationEditor(Lch/elvinix/florapp/domain/model/LocationInfo;)V", 0), (LocationInfo) -> kotlin.Unit {
    override fun invoke(p1: LocationInfo): kotlin.Unit {
        (this.receiver as MapActivity).onStopLocationEditor(p1)
    }
}
