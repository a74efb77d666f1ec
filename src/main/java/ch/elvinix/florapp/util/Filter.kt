package ch.elvinix.florapp.util

import ch.elvinix.florapp.util.extension.stripAccents
import java.util.regex.Pattern

/**
 * Free-text filtering: texts and filters are compared in normalized form (lower case, without
 * accents and punctuation).
 */
object Filter {
    private val whitespacePattern = Pattern.compile("\\s+")
    private val unimportantCharactersPattern = Pattern.compile("[^a-z0-9\\s]")

    /**
     * Example: " Épilobe à feuilles-étroites " becomes "epilobe a feuillesetroites".
     */
    fun normalize(str: String): String {
        val lowercase = str.trim().lowercase().stripAccents()
        return unimportantCharactersPattern.matcher(lowercase).replaceAll("")
    }

    /**
     * The items, in their order, where every word of the filter is found in one of the item's
     * texts. A blank filter keeps all items.
     */
    fun <T> match(items: List<T>, filter: String, texts: (T) -> List<FilterText>): List<T> {
        val normalizedFilter = normalize(filter)
        if (normalizedFilter.isEmpty()) {
            return items
        }
        val words = whitespacePattern.split(normalizedFilter)
        return items.filter { item ->
            val itemTexts = texts(item)
            words.all { word -> itemTexts.any { it.contains(word) } }
        }
    }
}
