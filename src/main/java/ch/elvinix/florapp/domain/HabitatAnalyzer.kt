/*
 * Ranks habitat types for a survey's observations. The observations are first reduced to one entry
 * per species: the one with the highest relative quantity, with a dominance flag judged by the
 * survey type. Each kept species then adds points to every habitat type in its habitat statistics.
 * The summed scores come back sorted best first.
 */
package ch.elvinix.florapp.domain

import ch.elvinix.florapp.domain.model.Dominance
import ch.elvinix.florapp.domain.model.HabitatType
import ch.elvinix.florapp.domain.model.Observation
import ch.elvinix.florapp.domain.model.Species
import ch.elvinix.florapp.domain.model.SpeciesId
import ch.elvinix.florapp.domain.model.SurveyType
import kotlin.math.roundToInt

class HabitatAnalyzer {

    fun analyze(surveyType: SurveyType, observations: List<Observation>): List<ScoredHabitatType> {
        val observationData = observationData(surveyType, observations)

        val scoresByHabitatType = HashMap<HabitatType, Int>()

        for (existingObservationData in observationData) {
            for (statistics in existingObservationData.species.habitatStatistics) {
                // Points per statistic: 2 when the species is dominant in the field and the
                // statistic is dominant, otherwise 1. Characteristic multiplies by 4. So dominant
                // and characteristic gives 8, characteristic alone gives 4, and plain gives 1.
                var score = if (existingObservationData.dominant && statistics.dominant) 2 else 1

                if (statistics.characteristic) score *= 4

                // Scores add up across species, so a habitat type listed by a 4-point and a
                // 1-point species ends at 5.
                scoresByHabitatType[statistics.habitatType] = (scoresByHabitatType[statistics.habitatType] ?: 0) + score
            }
        }

        val scoredHabitatTypes = scoresByHabitatType.entries.map { ScoredHabitatType(it.key, it.value) }
        // Negating the score sorts descending, and ties fall back to displayId ascending. Scores
        // 3, 8, 3 come out as 8, then the two 3s by displayId.
        return scoredHabitatTypes.sortedWith(compareBy({ -it.score }, { it.habitatType.displayId }))
    }

    /**
     * Duplicate observations of one species are merged so that a species scores only once. The
     * map's value order is unspecified, which is harmless because analyze only sums.
     */
    private fun observationData(surveyType: SurveyType, observations: List<Observation>): List<ObservationData> {
        val observationsBySpecies = HashMap<SpeciesId, ObservationData>()

        for (observation in observations) {
            val existingObservation = observationsBySpecies[observation.species.id]

            if (existingObservation == null) {
                observationsBySpecies[observation.species.id] = ObservationData(
                    species = observation.species,
                    dominant = isDominantInField(surveyType, observation),
                    relativeQuantity = relativeQuantity(observation)
                )
            } else {
                val relativeQuantity = relativeQuantity(observation)

                // Strictly greater means the first observation wins a tie. A replacement also
                // takes the dominance flag of the new observation.
                if (relativeQuantity > existingObservation.relativeQuantity) {
                    observationsBySpecies[observation.species.id] = ObservationData(
                        species = observation.species,
                        dominant = isDominantInField(surveyType, observation),
                        relativeQuantity = relativeQuantity
                    )
                }
            }
        }

        return observationsBySpecies.values.toList()
    }

    /**
     * A dominance class takes priority over an absolute value. The absolute value is rounded, so
     * 12.5 becomes 13. Having neither gives 0, so any later observation of the species with a
     * positive quantity replaces it.
     */
    private fun relativeQuantity(observation: Observation): Int {
        if (observation.dominance != null) {
            return observation.dominance!!.relativeQuantity
        }

        if (observation.absoluteDominance != null) {
            return observation.absoluteDominance!!.roundToInt()
        }

        return 0
    }

    /**
     * Survey types not listed are never dominant, so their species can only contribute 1 or 4
     * points.
     */
    private fun isDominantInField(surveyType: SurveyType, observation: Observation): Boolean {
        return when (surveyType) {
            SurveyType.BRAUN_BLANQUET,
            SurveyType.BRAUN_BLANQUET_PLUS -> {
                listOf(
                    Dominance.LESS_THAN_5_PERCENT_VERY_FREQUENT,
                    Dominance.FROM_5_TO_12_5_PERCENT_ARBITRARY,
                    Dominance.FROM_12_5_TO_25_PERCENT_ARBITRARY,
                    Dominance.FROM_5_TO_25_PERCENT_ARBITRARY,
                    Dominance.FROM_25_TO_50_PERCENT_ARBITRARY,
                    Dominance.FROM_50_TO_75_PERCENT_ARBITRARY,
                    Dominance.MORE_THAN_75_PERCENT_ARBITRARY
                ).contains(observation.dominance)
            }
            SurveyType.COVER_PERCENT -> {
                listOf(
                    Dominance.FROM_10_TO_25_PERCENT,
                    Dominance.FROM_25_TO_50_PERCENT,
                    Dominance.FROM_50_TO_75_PERCENT,
                    Dominance.FROM_75_TO_100_PERCENT
                ).contains(observation.dominance)
            }
            SurveyType.COVER_PERCENT_EXTENDED -> {
                listOf(
                    Dominance.FROM_5_TO_25_PERCENT,
                    Dominance.FROM_5_TO_15_PERCENT,
                    Dominance.FROM_25_TO_50_PERCENT,
                    Dominance.FROM_50_TO_75_PERCENT,
                    Dominance.FROM_75_TO_100_PERCENT
                ).contains(observation.dominance)
            }
            SurveyType.COVER_PERCENT_ABSOLUTE -> {
                // A missing absolute value counts as 0 and is never dominant. The threshold is
                // inclusive: 10.0 is dominant, 9.9 is not.
                val observationDominance = observation.absoluteDominance ?: 0.0

                observationDominance >= 10.0
            }
            else -> false
        }
    }

    class ScoredHabitatType(val habitatType: HabitatType, val score: Int)

    private class ObservationData(val species: Species, val dominant: Boolean, val relativeQuantity: Int)
}
