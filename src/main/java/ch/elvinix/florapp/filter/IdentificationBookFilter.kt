/*
 * Filters identification books by scoring each normalized name with Filter.match, dropping zero
 * scores and sorting the rest.
 */
package ch.elvinix.florapp.filter

import ch.elvinix.florapp.domain.model.IdentificationBook

class IdentificationBookFilter: Filter() {

    fun filter(treeList: List<IdentificationBook>, filter: String) : List<IdentificationBook> {
        val normalizedFilter = splitFilter(filter)
        if (normalizedFilter.isEmpty()) {
            return treeList
        }

        val matches = ArrayList<MatchInfo>()
        for (tree in treeList) {
            val normalizedName = normalize(tree.name)
            // For the filter "oak", a name "oak" scores 5.0. The filter "o" scores about 3.33,
            // because it covers only a third of the word.
            val matchStrength = match(normalizedName, normalizedFilter)
            if (matchStrength > 0) {
                matches.add(MatchInfo(tree, matchStrength, tree.name))
            }
        }

        sortMatches(matches)
        return getItems(matches)
    }
}
