/*
 * Lists the mission statuses with their string ids and works out the status a mission takes
 * locally after a report. From AVAILABLE, from either partially completed status or from
 * NOT_COMPLETABLE, the result depends only on the completion: COMPLETED gives COMPLETED,
 * WILL_RETURN gives SOMEBODY_RESPONSIBLE, WILL_NOT_RETURN gives NOBODY_RESPONSIBLE and
 * NOT_COMPLETED gives NOT_COMPLETABLE. COMPLETED and ARCHIVED always stay as they are. fromId
 * turns a stored id back into a status.
 */
package ch.elvinix.florapp.domain.model.missions

enum class MissionStatus(val id: String) {
    AVAILABLE("available"),
    PARTIALLY_COMPLETED_NOBODY_RESPONSIBLE("partially-completed-nobody-responsible"),
    PARTIALLY_COMPLETED_SOMEBODY_RESPONSIBLE("partially-completed-somebody-responsible"),
    COMPLETED("completed"),
    NOT_COMPLETABLE("not-completable"),
    ARCHIVED("archived");

    // Status resulting locally from a report with the given degree of completion
    fun localStatus(completion: DegreeOfCompletion) = when (this) {
        // Each inner when has no else branch, so a new DegreeOfCompletion value stops this from
        // compiling until every branch handles it. For example, AVAILABLE with
        // PARTIALLY_COMPLETED_WILL_NOT_RETURN gives PARTIALLY_COMPLETED_NOBODY_RESPONSIBLE.
        AVAILABLE -> when (completion) {
            DegreeOfCompletion.COMPLETED -> COMPLETED
            DegreeOfCompletion.PARTIALLY_COMPLETED_WILL_RETURN -> PARTIALLY_COMPLETED_SOMEBODY_RESPONSIBLE
            DegreeOfCompletion.PARTIALLY_COMPLETED_WILL_NOT_RETURN -> PARTIALLY_COMPLETED_NOBODY_RESPONSIBLE
            DegreeOfCompletion.NOT_COMPLETED -> NOT_COMPLETABLE
        }

        // Same mapping as AVAILABLE: PARTIALLY_COMPLETED_WILL_RETURN moves this status to
        // PARTIALLY_COMPLETED_SOMEBODY_RESPONSIBLE.
        PARTIALLY_COMPLETED_NOBODY_RESPONSIBLE -> when (completion) {
            DegreeOfCompletion.COMPLETED -> COMPLETED
            DegreeOfCompletion.PARTIALLY_COMPLETED_WILL_RETURN -> PARTIALLY_COMPLETED_SOMEBODY_RESPONSIBLE
            DegreeOfCompletion.PARTIALLY_COMPLETED_WILL_NOT_RETURN -> PARTIALLY_COMPLETED_NOBODY_RESPONSIBLE
            DegreeOfCompletion.NOT_COMPLETED -> NOT_COMPLETABLE
        }

        PARTIALLY_COMPLETED_SOMEBODY_RESPONSIBLE -> when (completion) {
            DegreeOfCompletion.COMPLETED -> COMPLETED
            DegreeOfCompletion.PARTIALLY_COMPLETED_WILL_RETURN -> PARTIALLY_COMPLETED_SOMEBODY_RESPONSIBLE
            DegreeOfCompletion.PARTIALLY_COMPLETED_WILL_NOT_RETURN -> PARTIALLY_COMPLETED_NOBODY_RESPONSIBLE
            DegreeOfCompletion.NOT_COMPLETED -> NOT_COMPLETABLE
        }

        // A completed mission never falls back, so even NOT_COMPLETED still gives COMPLETED.
        COMPLETED -> when (completion) {
            DegreeOfCompletion.COMPLETED -> COMPLETED
            DegreeOfCompletion.PARTIALLY_COMPLETED_WILL_RETURN -> COMPLETED
            DegreeOfCompletion.PARTIALLY_COMPLETED_WILL_NOT_RETURN -> COMPLETED
            DegreeOfCompletion.NOT_COMPLETED -> COMPLETED
        }

        // A later report can lift this status, so COMPLETED here gives COMPLETED.
        NOT_COMPLETABLE -> when (completion) {
            DegreeOfCompletion.COMPLETED -> COMPLETED
            DegreeOfCompletion.PARTIALLY_COMPLETED_WILL_RETURN -> PARTIALLY_COMPLETED_SOMEBODY_RESPONSIBLE
            DegreeOfCompletion.PARTIALLY_COMPLETED_WILL_NOT_RETURN -> PARTIALLY_COMPLETED_NOBODY_RESPONSIBLE
            DegreeOfCompletion.NOT_COMPLETED -> NOT_COMPLETABLE
        }

        // Archived missions ignore the report and always stay ARCHIVED.
        ARCHIVED -> when (completion) {
            DegreeOfCompletion.COMPLETED -> ARCHIVED
            DegreeOfCompletion.PARTIALLY_COMPLETED_WILL_RETURN -> ARCHIVED
            DegreeOfCompletion.PARTIALLY_COMPLETED_WILL_NOT_RETURN -> ARCHIVED
            DegreeOfCompletion.NOT_COMPLETED -> ARCHIVED
        }
    }

    companion object {
        /**
         * Needs an exact, case-sensitive match on id, and returns null for a null or unknown id.
         */
        fun fromId(id: String?): MissionStatus? =
            entries.find { it.id == id }
    }
}
