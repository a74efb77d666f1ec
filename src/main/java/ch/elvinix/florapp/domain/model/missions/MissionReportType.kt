/*
 * Report types with one-letter codes; fromCode returns null for a null or unknown code.
 */
package ch.elvinix.florapp.domain.model.missions

enum class MissionReportType(val code: String) {
    MINIMAL("M"),
    STATION("S");

    companion object {
        fun fromCode(code: String?): MissionReportType? =
            entries.find { it.code == code }
    }
}
