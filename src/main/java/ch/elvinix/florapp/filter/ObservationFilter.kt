/*
 * Ranks observations against a free-text filter by scoring species names and returning only the
 * matching items in sorted order. Each item is mapped to its Observation through the context
 * lambda. Up to three names are then scored with match: the species or stated name, the species'
 * alternative name, and the observation's original species. The hits are merged through
 * MatchInfo.combine into one entry per item, and sortMatches and getItems then produce the result.
 */
package ch.elvinix.florapp.filter

import ch.elvinix.florapp.domain.model.Certainty
import ch.elvinix.florapp.domain.model.Observation

class ObservationFilter : Filter() {

    fun <T> filter(items: List<T>, filter: String?, context: (T) -> Observation): List<T> {
        val filters = splitFilter(filter)
        // A filter that splits into no terms returns the input list itself, unfiltered and
        // unsorted.
        if (filters.isEmpty()) {
            return items
        }
        val matchedItems = arrayListOf<MatchInfo>()
        for (item in items) {
            val observation = context(item)
            val species = observation.species
            var name = species.name
            var normalizedName = species.normalizedName
            // Uncertain observations are matched by the species name given in the observation
            if (observation.certainty != Certainty.CERTAIN) {
                name = observation.speciesName
                normalizedName = normalize(name)
            }
            val matchSpecies = match(normalizedName, filters)
            val matchSpeciesInfo = if (matchSpecies > .0f) {
                MatchInfo(item, matchSpecies, name)
            } else {
                null
            }
            val matchSpeciesAlternative = species.normalizedAltName?.let {
                val matchVernacularName = match(it, filters)
                if (matchVernacularName > .0f) {
                    // The score comes from the normalized alternative name, but the entry shows
                    // altName, so a null altName drops this hit even when the normalized name
                    // scored.
                    species.altName?.let {
                        MatchInfo(item, matchVernacularName, it)
                    }
                } else {
                    null
                }
            }
            val matchOriginalSpeciesInfo = observation.originalSpecies?.let {
                val normalized = normalize(it)
                val matchOriginalSpecies = match(normalized, filters)
                if (matchOriginalSpecies > .0f)
                    MatchInfo(item, matchOriginalSpecies, it)
                else
                    null
            }
            val info =
                MatchInfo.combine(matchSpeciesInfo, matchSpeciesAlternative).let { matchSpeciesInfoCombined ->
                    MatchInfo.combine(matchOriginalSpeciesInfo, matchSpeciesInfoCombined)
                }
            if (info != null) {
                matchedItems.add(info)
            }
        }
        sortMatches(matchedItems)
        return getItems(matchedItems)
    }

}
