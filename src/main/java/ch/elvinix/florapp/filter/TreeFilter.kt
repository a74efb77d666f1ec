/*
 * Keeps the trees whose normalized name scores above zero against the filter terms, sorted by
 * match, while an empty filter returns all trees unchanged.
 */
package ch.elvinix.florapp.filter

import ch.elvinix.florapp.domain.model.Tree

class TreeFilter : Filter() {

    fun filter(items: List<Tree>, filter: String?): List<Tree> {
        val filters = splitFilter(filter)
        if (filters.isEmpty()) {
            return items
        }
        val matchedItems = arrayListOf<MatchInfo>()
        for (item in items) {
            // A null name is normalized as an empty string instead of failing.
            val matchName = match(normalize(item.name.orEmpty()), filters)
            if (matchName > .0f) {
                matchedItems.add(MatchInfo(item, matchName, item.name))
            }
        }
        sortMatches(matchedItems)
        return getItems(matchedItems)
    }

}
