/*
 * Turns a MapActivity into an (OccurrenceSectorId) -> Unit. Each call passes the sector id to
 * onOccurrencesClick on the bound activity, and the receiver must be a MapActivity or the cast
 * throws.
 */
package ch.elvinix.florapp.ui.activity.map

import ch.elvinix.florapp.domain.model.OccurrenceSectorId
import kotlin.jvm.internal.FunctionReferenceImpl

internal class OnOccurrencesClickReference(receiver: Any?) : FunctionReferenceImpl(1, receiver, MapActivity::class.java, "onOccurrencesClick", "onOccurrencesClick(Lch/elvinix/florapp/domain/model/OccurrenceSectorId;)V", 0), (OccurrenceSectorId) -> kotlin.Unit {
    override fun invoke(p1: OccurrenceSectorId): kotlin.Unit {
        (this.receiver as MapActivity).onOccurrencesClick(p1)
    }
}
