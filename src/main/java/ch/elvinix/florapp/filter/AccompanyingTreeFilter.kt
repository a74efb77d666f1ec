/*
 * Filters accompanying trees by name. A blank filter returns the list unchanged. Otherwise each
 * name is normalized and scored by Filter.match, names scoring zero are dropped, and the rest are
 * sorted by falling score, then by raw name.
 */
package ch.elvinix.florapp.filter

import ch.elvinix.florapp.domain.model.AccompanyingTree

class AccompanyingTreeFilter : Filter() {

    fun filter(treeList: List<AccompanyingTree>, filter: String) : List<AccompanyingTree> {
        val normalizedFilter = splitFilter(filter)
        if (normalizedFilter.isEmpty()) {
            return treeList
        }

        val matches = ArrayList<MatchInfo>()
        for (tree in treeList) {
            val normalizedName = normalize(tree.name)
            val matchStrength = match(normalizedName, normalizedFilter)
            if (matchStrength > 0) {
                matches.add(MatchInfo(tree, matchStrength, tree.name))
            }
        }

        sortMatches(matches)
        return getItems(matches)
    }
}
