/*
 * Adapts Android string resources to the TextResources interface: language returns the device
 * locale's language if it is de, fr, it or en, otherwise "en", and text maps each TextResource to
 * a string resource.
 */
package ch.elvinix.florapp.data

import android.content.res.Resources

import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.repository.TextResource
import ch.elvinix.florapp.domain.repository.TextResources

import java.util.Locale

class AndroidTextResources(private val resources: Resources) : TextResources {
    override val language: String
        get() {
            val currentLanguage = Locale.getDefault().language
            return if (currentLanguage in knownLanguages) {
                currentLanguage
            } else {
                "en"
            }
        }

    /**
     * This when has no else branch, so each new TextResource value needs its own mapping here.
     */
    override fun text(textResource: TextResource): String = when (textResource) {
        TextResource.FAVORITE -> resources.getString(R.string.missions_favorite)
    }

    companion object {
        val knownLanguages = listOf("de", "fr", "it", "en")
    }
}
