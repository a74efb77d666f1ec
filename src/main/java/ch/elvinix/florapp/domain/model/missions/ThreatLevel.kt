/*
 * Threat levels with string codes, including UNKNOWN as a value of its own; fromCode throws
 * IllegalArgumentException for a null or unknown code.
 */
package ch.elvinix.florapp.domain.model.missions

enum class ThreatLevel(val code: String) {
    NONE("none"),
    LIGHT("light"),
    MEDIUM("medium"),
    STRONG("strong"),
    UNKNOWN("unknown");

    companion object {
        fun fromCode(code: String?): ThreatLevel = entries.firstOrNull { it.code == code }
            ?: throw IllegalArgumentException("Code '$code' cannot be converted to ${ThreatLevel::class.simpleName} enumeration value")
    }
}
