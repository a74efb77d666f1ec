package ch.elvinix.florapp.util

/**
 * A searchable text, normalized once with Filter.normalize, so a filter can be matched against it
 * on every keystroke without normalizing it again.
 */
class FilterText(val normalizedText: String) {
    fun contains(normalizedWord: String) = normalizedText.contains(normalizedWord)
}
