/*
 * Holds an item with its score and sort text; combine merges two matches for the same item.
 */
package ch.elvinix.florapp.filter

class MatchInfo(val item: Any?, var matchStrength: Float, val text: String?) {

    companion object {
        fun combine(matchInfo1: MatchInfo?, matchInfo2: MatchInfo?) : MatchInfo? {
            if (matchInfo1 == null)
                return matchInfo2
            if (matchInfo2 == null)
                return matchInfo1
            // On equal scores the second argument wins, and the winner's score is changed in
            // place.
            if (matchInfo1.matchStrength > matchInfo2.matchStrength) {
                matchInfo1.matchStrength += matchInfo2.matchStrength / 2
                return matchInfo1
            }
            matchInfo2.matchStrength += matchInfo1.matchStrength / 2
            return matchInfo2
        }
    }
}
