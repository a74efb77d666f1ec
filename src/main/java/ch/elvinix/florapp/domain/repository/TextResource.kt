/*
 * Lists the keys of texts; FAVORITE is the only one.
 */
package ch.elvinix.florapp.domain.repository

enum class TextResource {
    FAVORITE
}
