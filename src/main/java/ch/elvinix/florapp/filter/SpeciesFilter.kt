/*
 * Filters and ranks items by the Species each one maps to through the context lambda. The
 * normalized scientific name and the normalized alternative name are scored separately against the
 * filter terms. The two hits are merged into one MatchInfo per item, labelled with the
 * unnormalized name or altName, and sorting then orders the matched items.
 */
package ch.elvinix.florapp.filter

import ch.elvinix.florapp.domain.model.Species

class SpeciesFilter : Filter() {

    fun <T> filter(items: List<T>, filter: String?, context: (T) -> Species): List<T> {
        val filters = splitFilter(filter)
        // Without filter terms the list is returned unchanged and unsorted.
        if (filters.isEmpty()) {
            return items
        }
        val matchedItems = arrayListOf<MatchInfo>()
        for (item in items) {
            val species = context(item)
            val matchSpecies = match(species.normalizedName, filters)
            val matchSpeciesInfo = if (matchSpecies > .0f) {
                MatchInfo(item, matchSpecies, species.name)
            } else {
                null
            }
            // Species without a normalized alternative name only match on their scientific name.
            val matchSpeciesAlternative = species.normalizedAltName?.let {
                val matchVernacularName = match(it, filters)
                if (matchVernacularName > .0f) {
                    species.altName?.let {
                        MatchInfo(item, matchVernacularName, it)
                    }
                } else {
                    null
                }
            }
            val matchVernacularNames = species.normalizedAltName?.let {
                val matchVernacularName = match(it, filters)
                if (matchVernacularName > .0f) {
                    species.altName?.let {
                        MatchInfo(item, matchVernacularName, it)
                    }
                } else {
                    null
                }
            }
            val info = MatchInfo.combine(matchSpeciesInfo, matchVernacularNames ?: matchSpeciesAlternative)
            if (info != null) {
                matchedItems.add(info)
            }
        }
        sortMatches(matchedItems)
        return getItems(matchedItems)
    }

}
