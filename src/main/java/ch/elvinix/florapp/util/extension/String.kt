package ch.elvinix.florapp.util.extension

import java.text.Normalizer

private val COMBINING_MARKS = Regex("\\p{M}+")

private val UNSAFE_FILE_NAME_CHARACTERS = Regex("[\\\\/:*?\"<>|\\p{Cntrl}]")

/**
 * Trims the string; null when nothing is left, or when the string itself is null.
 */
fun String?.trimToNull(): String? {
    return this?.trim()?.takeIf { it.isNotEmpty() }
}

/**
 * First character in upper case: "samsung" becomes "Samsung".
 */
fun String.capitalized(): String {
    return replaceFirstChar { it.titlecase() }
}

/**
 * First character in lower case: "In 5 minutes" becomes "in 5 minutes".
 */
fun String.uncapitalized(): String {
    return replaceFirstChar { it.lowercase() }
}

/**
 * Removes the accents and other diacritical marks: "Épilobe" becomes "Epilobe".
 */
fun String.stripAccents(): String {
    return COMBINING_MARKS.replace(Normalizer.normalize(this, Normalizer.Form.NFD), "")
}

/**
 * Removes from the end every character contained in stripChars: "Loading..." with "." becomes
 * "Loading".
 */
fun String.stripEnd(stripChars: String): String {
    return trimEnd { stripChars.contains(it) }
}

/**
 * The string with the characters that file systems refuse in names replaced by "_". A null or
 * blank string gives "_".
 */
fun String?.toSafeFileName(): String {
    return UNSAFE_FILE_NAME_CHARACTERS.replace(this?.trim() ?: "", "_").ifEmpty { "_" }
}
