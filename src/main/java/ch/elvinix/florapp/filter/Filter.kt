package ch.elvinix.florapp.filter

import ch.elvinix.florapp.util.extension.stripAccents
import java.util.regex.Pattern

/**
 * Filters sets of objects based on a filter string
 */
abstract class Filter {
    /**
     * Returns an empty list for blank or punctuation-only input, which callers treat as no
     * filtering.
     */
    protected fun splitFilter(filter: String?) : List<String> {
        val normalizedFilter = normalize(filter.orEmpty()).trim()

        if (normalizedFilter.isEmpty()) {
            return emptyList()
        }

        // split string at whitespaces
        return whitespacePattern.split(normalizedFilter).toList()
    }

    /**
     * Example: " Red-Oak! " becomes "redoak"; removing punctuation joins the words it separated.
     */
    protected fun normalize(str: String) : String {
        val trimmed = str.trim().lowercase().stripAccents()
        // unimportant characters should not be taken into account
        return unimportantCharactersPattern.matcher(trimmed).replaceAll("")
    }

    /**
     * Returns 0 unless every filter word matches, in the given order.
     */
    protected fun match(candidate : String, normalizedFilter : List<String>) : Float {
        var totalMatch = 0.0f
        var totalWeight = 1.0f

        if (normalizedFilter.isEmpty()) {
            // empty filter matches everything
            return 1.0f
        }

        val candidateLength = candidate.length
        if (candidateLength == 0) {
            return 0.0f // no match possible
        }

        // ignore matches before the highest index found so far
        var matchId = 0
        var maxIndex = 0

        // matchId only moves forward, so each filter word must match a candidate word after the
        // previous match.
        for (word in normalizedFilter) {
            var found = false
            val length = word.length

            // Each pass tries one candidate word, starting at matchId.
            while (matchId <= candidateLength - length) {
                while (matchId <= candidateLength - length &&
                    candidate[matchId] == ' ') {
                    // strip leading space
                    matchId++
                }

                // stays true only while the match starts at the beginning of a candidate word
                var wholeWord = true
                var i = matchId

                while (i <= candidateLength - length &&
                    candidate[i] != ' ') {
                    var j = 0
                    while (j < length && candidate[i] == word[j]) {
                        j++
                        i++
                    }
                    if (j != length) {
                        // mismatch, retry at the next character
                        i = i - j + 1
                        wholeWord = false
                        continue
                    }

                    // Runs i to the end of the candidate word so the score reflects coverage.
                    // Example: "ab" at the start of "abcd" scores 5 * 1.0 * (1 - 0.5/2) = 3.75,
                    // and mid-word it scores 0.75.
                    while (i < candidateLength && candidate[i] != ' ') {
                        i++
                    }

                    // adjust match strength by matching percentage of the word
                    totalMatch += (if (wholeWord) 5 else 1) * totalWeight * (1.0f - (1.0f - length.toFloat() / (i - matchId)) / 2)

                    found = true
                    break
                }

                // i now sits at a space or at the end, so two filter words never share one
                // candidate word.
                matchId = i

                // After nine steps the weight stops falling, so it stays at about 0.1.
                if (maxIndex < 9) {
                    // words matching later in the candidate word are less important
                    totalWeight -= 0.1f
                }

                maxIndex++

                if (found) {
                    break
                }
            }

            if (!found) {
                // every filter word needs to match
                return 0.0f
            }
        }

        return totalMatch
    }

    /**
     * Strongest first; equal strengths are ordered by text, with null text first.
     */
    protected fun sortMatches(matches: MutableList<MatchInfo>) =
        matches.sortWith(compareBy({ -it.matchStrength }, { it.text }))

    /**
     * The cast is unchecked, so every MatchInfo.item must already be a T.
     */
    protected fun <T> getItems(matches: List<MatchInfo>) =
        matches.map { it.item as T }

    companion object {
        private val whitespacePattern = Pattern.compile("\\s+")
        /**
         * Applied after lowercasing, so only a-z, 0-9 and whitespace survive.
         */
        private val unimportantCharactersPattern = Pattern.compile("[^a-z0-9\\s]")
    }
}
