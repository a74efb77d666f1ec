/*
 * Binds a MapActivity as a callback that takes an OccurrenceSectorId and forwards it to
 * onStatisticsClick. It has the same parameter type as the onOccurrencesClick reference but calls
 * a different method.
 */
package ch.elvinix.florapp.ui.activity.map

import ch.elvinix.florapp.domain.model.OccurrenceSectorId
import kotlin.jvm.internal.FunctionReferenceImpl

internal class OnStatisticsClickReference(receiver: Any?) : FunctionReferenceImpl(1, receiver, MapActivity::class.java, "onStatisticsClick", "onStatisticsClick(Lch/elvinix/florapp/domain/model/OccurrenceSectorId;)V", 0), (OccurrenceSectorId) -> kotlin.Unit {
    override fun invoke(p1: OccurrenceSectorId): kotlin.Unit {
        (this.receiver as MapActivity).onStatisticsClick(p1)
    }
}
