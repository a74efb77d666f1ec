/*
 * Maps each field visibility level to its string code; fromCode returns null for unknown codes.
 */
package ch.elvinix.florapp.domain.model.missions

enum class MissionReportFieldVisibility(val code: String) {
    HIDDEN("hidden"),
    VISIBLE("visible"),
    MANDATORY("mandatory"),
    ;

    companion object {
        fun fromCode(code: String): MissionReportFieldVisibility? = entries.find { it.code == code }
    }
}
