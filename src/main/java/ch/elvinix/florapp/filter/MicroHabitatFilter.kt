/*
 * Filters micro habitats by scoring the code and the normalized name, then merging both scores per
 * habitat through MatchInfo.combine.
 */
package ch.elvinix.florapp.filter

import ch.elvinix.florapp.domain.model.MicroHabitat

class MicroHabitatFilter : Filter() {

    fun filter(treeList: List<MicroHabitat>, filter: String) : List<MicroHabitat> {
        val normalizedFilter = splitFilter(filter)
        if (normalizedFilter.isEmpty()) {
            return treeList
        }

        val matches = ArrayList<MatchInfo>()
        for (tree in treeList) {
            // The code is matched as stored, without normalize.
            val matchStrengthName = match(tree.code, normalizedFilter)
            val matchInfoName =
                if (matchStrengthName > 0)
                    MatchInfo(tree, matchStrengthName, tree.code)
                else
                    null
            val matchStrengthAltName = match(tree.normalizedName, normalizedFilter)
            val matchInfoAltName =
                if (matchStrengthAltName > 0)
                    // A name match sorts by the raw name, while a code match sorts by the code.
                    MatchInfo(tree, matchStrengthAltName, tree.name)
                else
                    null
            val matchInfo = MatchInfo.combine(matchInfoName, matchInfoAltName)
            if (matchInfo != null)
                matches.add(matchInfo)
        }

        // Sorting is by falling score, with ties broken by that text in ascending order.
        sortMatches(matches)
        return getItems(matches)
    }
}
