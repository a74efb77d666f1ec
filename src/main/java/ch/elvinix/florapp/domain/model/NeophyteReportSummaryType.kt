/*
 * Maps numeric summary identifiers to enum values. Each OBSERVATIONS_ entry carries its plain
 * counterpart's id plus 10; for example, CONTROL is 1 and OBSERVATIONS_CONTROL is 11.
 */
package ch.elvinix.florapp.domain.model

enum class NeophyteReportSummaryType(val id: Int) {
    NONE(0),
    CONTROL(1),
    STABLE_OR_INCREASING(2),
    DECREASING(3),
    ERADICATED(4),
    MIXED(5),
    OBSERVATIONS(10),
    OBSERVATIONS_CONTROL(11),
    OBSERVATIONS_STABLE_OR_INCREASING(12),
    OBSERVATIONS_DECREASING(13),
    OBSERVATIONS_ERADICATED(14),
    OBSERVATIONS_MIXED(15);

    companion object {
        fun fromId(id: Int?): NeophyteReportSummaryType {
            // A null id or an id with no matching entry, such as 6, makes firstOrNull return null,
            // so this throws IllegalArgumentException.
            return entries.firstOrNull { id != null && it.id == id } ?: throw IllegalArgumentException("Identifier '$id' cannot be converted to ${NeophyteReportSummaryType::class.simpleName} enumeration value")
        }
    }
}
