/*
 * Pairs a language with an item of type T; equal language and equal item make two instances equal.
 */
package ch.elvinix.florapp.domain.model

import java.io.Serializable
import java.util.Arrays

class LanguageItem<T : Any>(val language: String, item: Any) : Serializable {

    /**
     * This cast is unchecked, so a wrong type fails only later, where item is used as T.
     */
    val item: T = item as T

    override fun equals(other: Any?): Boolean {
        return when {
            other is LanguageItem<*> -> other.language == this.language && other.item == this.item
            else -> false
        }
    }

    override fun hashCode(): Int {
        return Arrays.hashCode(arrayOf(language, item))
    }

}
