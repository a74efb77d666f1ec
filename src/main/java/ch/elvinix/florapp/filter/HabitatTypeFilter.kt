/*
 * Filters habitat types in one of two ways. When the raw filter looks like a dotted number, it
 * matches by id prefix; otherwise it scores both names against the filter words.
 */
package ch.elvinix.florapp.filter

import ch.elvinix.florapp.domain.model.HabitatType
import java.util.regex.Pattern

class HabitatTypeFilter : Filter() {
    fun filter(treeList: List<HabitatType>, filter: String) : List<HabitatType> {
        val normalizedFilter = splitFilter(filter)
        if (normalizedFilter.isEmpty()) {
            return treeList
        }

        // The pattern is checked on the raw filter, not the split one. For example, "1.2."
        // matches, becomes "12", and keeps every type whose id string starts with 12, such as 123.
        // By contrast, "0.5" fails the pattern and goes to name matching.
        if (numberPattern.matcher(filter).matches())
            return matchById(treeList, filter.replace(".", "").lowercase())

        return matchByName(treeList, normalizedFilter)
    }

    private fun matchById(treeList: List<HabitatType>, filter: String) : List<HabitatType> {
        // Id matches keep the input order, with no scoring or sorting.
        val matches : MutableList<HabitatType> = mutableListOf()

        for (tree in treeList) {
            if (tree.id.toString().startsWith(filter)) {
                matches.add(tree)
            }
        }

        return matches
    }

    private fun matchByName(treeList: List<HabitatType>, normalizedFilter: List<String>) : List<HabitatType> {
        val matches = ArrayList<MatchInfo>()
        for (tree in treeList) {
            val matchStrengthName = match(tree.normalizedName, normalizedFilter)
            val matchInfoName =
                if (matchStrengthName > 0)
                    MatchInfo(tree, matchStrengthName, tree.normalizedName)
                else
                    null
            val matchStrengthAltName = match(tree.normalizedAltName, normalizedFilter)
            val matchInfoAltName =
                if (matchStrengthAltName > 0)
                    MatchInfo(tree, matchStrengthAltName, tree.altName)
                else
                    null
            // A type that matches by both names is kept once, with the stronger score plus half
            // the weaker.
            val matchInfo = MatchInfo.combine(matchInfoName, matchInfoAltName)
            if (matchInfo != null)
                matches.add(matchInfo)
        }

        sortMatches(matches)
        return getItems(matches)
    }

    companion object {
        // digits starting with 1-9, optionally separated by single dots, with an optional trailing dot
        private val numberPattern : Pattern = Pattern.compile("^(?:[1-9](\\.?\\d)*)\\.?$")
    }
}
