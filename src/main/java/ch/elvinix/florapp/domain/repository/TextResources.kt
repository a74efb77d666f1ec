/*
 * Declares getting a text by its key, plus a language property.
 */
package ch.elvinix.florapp.domain.repository

interface TextResources {
    fun text(resource : TextResource) : String

    val language: String
}
