/*
 * Lists aggregation levels, each with an integer id and a string code from "1" to "5". fromId
 * matches on the id only, never on the code, and throws IllegalArgumentException for a null or
 * unknown id.
 */
package ch.elvinix.florapp.domain.model

enum class Aggregation(val id: Int, val code: String) {

    GROWING_SOLITARILY(98, "1"),
    CLUMPS_OR_DENSE_GROUPS(99, "2"),
    SMALL_PATCHES_OR_CUSHIONS(100, "3"),
    SMALL_COLONIES_OR_LARGER_CARPETS(101, "4"),
    LARGE_STANDS(102, "5");

    companion object {
        fun fromId(integer: Int?) : Aggregation {
            return values().find { it.id == integer } ?: throw IllegalArgumentException("Identifier '$integer' cannot be converted to ${Aggregation::class.simpleName} enumeration value")
        }
    }
}
