/*
 * Threat answers with string codes; unlike MissionType.fromId, fromCode throws
 * IllegalArgumentException for a null or unknown code instead of returning null.
 */
package ch.elvinix.florapp.domain.model.missions

enum class Threat(val code: String) {
    NO("no"),
    YES("yes"),
    YES_ACTION_REQUIRED("yes-action-required");

    companion object {
        fun fromCode(code: String?): Threat = entries.firstOrNull { it.code == code }
            ?: throw IllegalArgumentException("Code '$code' cannot be converted to ${Threat::class.simpleName} enumeration value")
    }
}
