/*
 * Declares a Filter subclass whose only member is a digits-only pattern.
 */
package ch.elvinix.florapp.filter

import java.util.regex.Pattern

class HabitatFilter : Filter() {

    companion object {
        private val numberPattern : Pattern = Pattern.compile("^\\d+$")
    }
}
