/*
 * Filters landscape structures by scoring both the code and the normalized name against the filter
 * words. A structure is kept if either of the two scores.
 */
package ch.elvinix.florapp.filter

import ch.elvinix.florapp.domain.model.LandscapeStructure

class LandscapeStructureFilter : Filter() {

    fun filter(treeList: List<LandscapeStructure>, filter: String) : List<LandscapeStructure> {
        val normalizedFilter = splitFilter(filter)
        if (normalizedFilter.isEmpty()) {
            return treeList
        }

        /* filter by item.normalizedName AND item.code */

        val matches = ArrayList<MatchInfo>()
        for (tree in treeList) {
            // The code goes to match without normalize, while the filter words are lowercased,
            // accent-stripped and reduced to a-z, 0-9 and spaces.
            val matchStrengthName = match(tree.code, normalizedFilter)
            val matchInfoName =
                if (matchStrengthName > 0)
                    MatchInfo(tree, matchStrengthName, tree.code)
                else
                    null
            val matchStrengthAltName = match(tree.normalizedName, normalizedFilter)
            val matchInfoAltName =
                if (matchStrengthAltName > 0)
                    MatchInfo(tree, matchStrengthAltName, tree.normalizedName)
                else
                    null
            // Both scores merge into one entry: the stronger score plus half the weaker, so 5.0
            // and 2.0 give 6.0.
            val matchInfo = MatchInfo.combine(matchInfoName, matchInfoAltName)
            if (matchInfo != null)
                matches.add(matchInfo)
        }

        sortMatches(matches)
        return getItems(matches)
    }
}
