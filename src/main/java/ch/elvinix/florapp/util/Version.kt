/*
 * Holds a major.minor.patch version that fromString parses leniently and compareTo orders field by
 * field. Parsing never throws: absent parts become 0, and text without a leading number yields
 * ZERO. equals and hashCode use the same three numbers.
 */
package ch.elvinix.florapp.util

import java.io.Serializable
import java.util.regex.Pattern

class Version(private val major: Int, private val minor: Int, private val patch: Int) : Serializable {

    companion object {

        fun fromString(string: String?): Version {
            val match = pattern.matcher(string ?: "")
            return if (match.matches()) {
                Version(
                    match.group(1)?.toIntOrNull() ?: 0,
                    match.group(2)?.toIntOrNull() ?: 0,
                    match.group(3)?.toIntOrNull() ?: 0
                )
            } else {
                ZERO
            }
        }

        /**
         * Reads a leading number with optional .minor and .patch parts and ignores the rest. So
         * "2.5-beta" gives 2.5.0, and digits too long for Int become 0.
         */
        private val pattern = Pattern.compile("\\s*(\\d+)(?:\\.(\\d+)(?:\\.(\\d+))?)?.*")
        @JvmField
        val ZERO = Version(0, 0, 0)
    }

    override fun toString(): String {
        return "$major.$minor.$patch"
    }

    fun toShortString(): String {
        return if (patch > 0) {
            "$major.$minor.$patch"
        } else {
            "$major.$minor"
        }
    }

    override fun equals(other: Any?): Boolean {
        if (other is Version) {
            return major == other.major &&
                    minor == other.minor &&
                    patch == other.patch
        } else {
            return false
        }
    }
    override fun hashCode(): Int = listOf(major, minor, patch).hashCode()

    /**
     * Returns the difference of the first unequal field: 1.10.0 vs 1.9.5 gives 1, because minor is
     * compared as a number.
     */
    operator fun compareTo(other: Version): Int {
        var result: Int = major - other.major
        if (result == 0) {
            result = minor - other.minor
        }
        if (result == 0) {
            result = patch - other.patch
        }
        return result
    }

}
