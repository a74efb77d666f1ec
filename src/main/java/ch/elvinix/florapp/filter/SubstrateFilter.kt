/*
 * Filters and ranks substrates by scoring each one's raw code and its normalized name against the
 * filter terms. A substrate that hits on either is kept once, as the MatchInfo.combine of both
 * results, and sortMatches orders the hits before getItems returns them.
 */
package ch.elvinix.florapp.filter

import ch.elvinix.florapp.domain.model.Substrate

class SubstrateFilter : Filter() {

    fun filter(items: List<Substrate>, filter: String?): List<Substrate> {
        val filters = splitFilter(filter)
        if (filters.isEmpty()) {
            return items
        }
        val matchedItems = arrayListOf<MatchInfo>()
        for (item in items) {
            val matchCode = match(item.code, filters)
            // Zero means no match, so only positive scores produce an entry.
            val matchCodeInfo = if (matchCode > .0f) {
                MatchInfo(item, matchCode, item.code)
            } else {
                null
            }
            val matchVernacularName = match(item.normalizedName, filters)
            val matchVernacularNameInfo = if (matchVernacularName > .0f) {
                MatchInfo(item, matchVernacularName, item.normalizedName)
            } else {
                null
            }
            val info = MatchInfo.combine(matchCodeInfo, matchVernacularNameInfo)
            if (info != null) {
                matchedItems.add(info)
            }
        }
        sortMatches(matchedItems)
        return getItems(matchedItems)
    }

}
