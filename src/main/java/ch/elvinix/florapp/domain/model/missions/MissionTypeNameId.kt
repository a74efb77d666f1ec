/*
 * Builds the id of a mission type name, either from a given string or from the name's
 * translations. For the second form it sorts the translations by language, joins them as
 * language=item| pieces and returns the MD5 digest of the UTF-8 bytes as hex. Because of the
 * sorting, the same translations give the same id in any order. Any change to a language code or
 * text gives a different id.
 */
package ch.elvinix.florapp.domain.model.missions

import ch.elvinix.florapp.domain.model.BaseId
import ch.elvinix.florapp.domain.model.TranslatedItem

import java.security.MessageDigest

class MissionTypeNameId : BaseId<String> {
    constructor(localId: String) : super(localId)

    constructor(name: TranslatedItem<String>) : this(hash(name))

    companion object {
        private fun hash(translatedName: TranslatedItem<String>): String {
            val builder = StringBuilder()
            // A stable sort, so two entries with the same language keep their input order, and
            // swapping them changes the hash.
            val translations = translatedName.items.sortedWith(compareBy { it.language })
            for (translation in translations) {
                builder.apply {
                    append(translation.language)
                    append("=")
                    append(translation.item)
                    append("|")
                }
            }
            val input = builder.toString()

            val md = MessageDigest.getInstance("MD5")
            val digest = md.digest(input.toByteArray(charset("UTF-8")))
            // Formats each digest byte as two lowercase hex digits, so -1 becomes ff and the
            // 16-byte MD5 digest gives a 32-character id.
            return digest.joinToString("") { "%02x".format(it) }
        }
    }
}
