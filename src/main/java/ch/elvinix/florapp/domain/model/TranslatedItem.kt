/*
 * Holds one value per language, returns the first entry whose language matches, and compares and
 * hashes the entries in order.
 */
package ch.elvinix.florapp.domain.model

import java.io.Serializable

class TranslatedItem<T : Any>(vararg val items: LanguageItem<T>) : Serializable {

    /**
     * Throws when no entry exists for the language.
     */
    fun item(language: String): T = items.find { it.language == language }?.item
        ?: throw IllegalArgumentException("No item defined for language $language")

    override fun equals(other: Any?) = (other is TranslatedItem<*>) && (other.items contentEquals items)
    override fun hashCode() = items.contentHashCode()
}
