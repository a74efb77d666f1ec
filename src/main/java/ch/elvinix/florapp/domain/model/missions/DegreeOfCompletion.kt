/*
 * Maps each of the four completion states to its string code and back, rejecting codes that match
 * none.
 */
package ch.elvinix.florapp.domain.model.missions

enum class DegreeOfCompletion(val code: String) {
    COMPLETED("completed"),
    PARTIALLY_COMPLETED_WILL_RETURN("partially-completed-will-return"),
    PARTIALLY_COMPLETED_WILL_NOT_RETURN("partially-completed-will-not-return"),
    NOT_COMPLETED("not-completed");

    companion object {
        /**
         * Matches codes exactly and case-sensitively; an unknown code throws
         * IllegalArgumentException instead of returning null.
         */
        fun fromCode(code: String) = entries
            .firstOrNull { it.code == code }
            ?: throw IllegalArgumentException("Code '$code' cannot be converted to ${DegreeOfCompletion::class.simpleName} enumeration value")
    }
}
