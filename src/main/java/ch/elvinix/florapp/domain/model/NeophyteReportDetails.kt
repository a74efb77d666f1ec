/*
 * Bundles a species with three optional summaries of its observations, controls and evolution
 * records, each holding a record count, an optional date span and selected values. All three
 * nested classes are value objects: equals compares every constructor value, hashCode folds the
 * same values with the factor 31, and toString prints them. Two instances built from the same data
 * are therefore interchangeable in comparisons and as map keys.
 */
package ch.elvinix.florapp.domain.model

import java.io.Serializable
import java.util.Date

class NeophyteReportDetails(
        val species: Species,
        val observation: ObservationInfo?,
        val control: ControlInfo?,
        val evolution: EvolutionInfo?
) : Serializable {
    class ObservationInfo(
            val count: Int,
            val startDate: Date?,
            val endDate: Date?,
            val presence: Presence?,
            val abundance: Abundance?
    ) : Serializable {
        override fun equals(other: Any?): Boolean {
            // The identity check skips the field comparisons when an instance is compared with
            // itself.
            if (this === other) return true
            if (other !is ObservationInfo) return false

            if (count != other.count) return false
            // Dates compare by their millisecond instant, so two dates on the same day but at
            // different times are unequal.
            if (startDate != other.startDate) return false
            if (endDate != other.endDate) return false
            if (presence != other.presence) return false
            if (abundance != other.abundance) return false

            return true
        }

        override fun hashCode(): Int {
            // Starts from count and folds each field in with 31, a null field adding 0; count 2
            // with all fields null gives 2*31^4 = 1847042, and Int overflow wraps without error.
            var result = count
            result = 31 * result + (startDate?.hashCode() ?: 0)
            result = 31 * result + (endDate?.hashCode() ?: 0)
            result = 31 * result + (presence?.hashCode() ?: 0)
            result = 31 * result + (abundance?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "ObservationInfo(count=$count, startDate=$startDate, endDate=$endDate, presence=$presence, abundance=$abundance)"
        }
    }

    class ControlInfo(
            val count: Int,
            val startDate: Date?,
            val endDate: Date?,
            val firstControl: Control?,
            val lastControl: Control?
    ) : Serializable {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ControlInfo) return false

            if (count != other.count) return false
            if (startDate != other.startDate) return false
            if (endDate != other.endDate) return false
            // Controls are compared through Control's own equals.
            if (firstControl != other.firstControl) return false
            if (lastControl != other.lastControl) return false

            return true
        }

        override fun hashCode(): Int {
            // Uses the same folding order as equals checks; count 2 with all nulls also yields
            // 1847042, so a ControlInfo and an ObservationInfo can share a hash yet never compare
            // equal.
            var result = count
            result = 31 * result + (startDate?.hashCode() ?: 0)
            result = 31 * result + (endDate?.hashCode() ?: 0)
            result = 31 * result + (firstControl?.hashCode() ?: 0)
            result = 31 * result + (lastControl?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "ControlInfo(count=$count, startDate=$startDate, endDate=$endDate, firstControl=$firstControl, lastControl=$lastControl)"
        }
    }

    /**
     * Its abundance is private but still counts in equals, hashCode and toString, so instances
     * that differ only there are unequal.
     */
    class EvolutionInfo(
            val count: Int,
            val startDate: Date?,
            val endDate: Date?,
            val firstEvolution: Evolution?,
            val lastEvolution: Evolution?,
            private val abundance: Abundance?
    ) : Serializable {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is EvolutionInfo) return false

            if (count != other.count) return false
            if (startDate != other.startDate) return false
            if (endDate != other.endDate) return false
            if (firstEvolution != other.firstEvolution) return false
            if (lastEvolution != other.lastEvolution) return false
            if (abundance != other.abundance) return false

            return true
        }

        override fun hashCode(): Int {
            // Six values are folded here, so count 2 with all nulls gives 2*31^5 = 57258302.
            var result = count
            result = 31 * result + (startDate?.hashCode() ?: 0)
            result = 31 * result + (endDate?.hashCode() ?: 0)
            result = 31 * result + (firstEvolution?.hashCode() ?: 0)
            result = 31 * result + (lastEvolution?.hashCode() ?: 0)
            result = 31 * result + (abundance?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "EvolutionInfo(count=$count, startDate=$startDate, endDate=$endDate, firstEvolution=$firstEvolution, lastEvolution=$lastEvolution, abundance=$abundance)"
        }
    }
}
