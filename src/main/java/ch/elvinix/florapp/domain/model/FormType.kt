/*
 * Maps two form types to string codes; fromCode returns the exact match or throws
 * IllegalArgumentException.
 */
package ch.elvinix.florapp.domain.model

enum class FormType(public val code: String) {

    NORMAL("normal"),
    LICHENS("lichens");

    companion object {
        fun fromCode(code: String) = entries.singleOrNull { it.code == code }
            ?: throw IllegalArgumentException("Code '$code' cannot be converted to ${FormType::class.simpleName} enumeration value")
    }

}
