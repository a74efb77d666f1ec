/*
 * Lists abundance and cover classes, each with a numeric identifier, a display code and a
 * relativeQuantity; fromId turns a stored identifier back into its constant.
 */
package ch.elvinix.florapp.domain.model

/**
 * The relativeQuantity values do not follow declaration or identifier order: for example 2b (127)
 * has 15 while 2a (128) has 11.
 */
enum class Dominance(val id: Int, val code: String, @get:JvmName("getRelativeQuantity") val relativeQuantity: Int) {

    ONE_OR_FEW(123, "r", 1),
    LESS_THAN_5_PERCENT_NOT_FREQUENT(124, "+", 6),
    LESS_THAN_5_PERCENT_FREQUENT(125, "1", 7),
    LESS_THAN_5_PERCENT_VERY_FREQUENT(126, "2m", 8),
    FROM_12_5_TO_25_PERCENT_ARBITRARY(127, "2b", 15),
    FROM_5_TO_12_5_PERCENT_ARBITRARY(128, "2a", 11),
    FROM_5_TO_25_PERCENT_ARBITRARY(129, "2", 13),
    FROM_25_TO_50_PERCENT_ARBITRARY(130, "3", 18),
    FROM_50_TO_75_PERCENT_ARBITRARY(131, "4", 20),
    MORE_THAN_75_PERCENT_ARBITRARY(132, "5", 22),
    ZERO_PERCENT(133, "0", 0),
    FROM_1_TO_10_PERCENT(134, "1\u201310%", 3),
    LESS_THAN_5_PERCENT(135, "<5%", 9),
    FROM_5_TO_10_PERCENT(136, "5\u201310%", 10),
    FROM_10_TO_25_PERCENT(137, "10\u201325%", 16),
    FROM_25_TO_50_PERCENT(138, "25\u201350%", 19),
    FROM_50_TO_75_PERCENT(139, "50\u201375%", 21),
    FROM_75_TO_100_PERCENT(140, "75\u2013100%", 23),
    LESS_THAN_POINT_ONE_PERCENT(2222, "<0.1%", 2),
    /**
     * Shares relativeQuantity 3 with FROM_1_TO_10_PERCENT, and FROM_15_TO_25_PERCENT shares 16
     * with FROM_10_TO_25_PERCENT, so a value can belong to several classes.
     */
    FROM_POINT_ONE_TO_1_PERCENT(2223, "0.1\u20131%", 3),
    FROM_1_TO_5_PERCENT(2224, "1\u20135%", 4),
    FROM_5_TO_25_PERCENT(2225, "5\u201325%", 14),
    FROM_5_TO_15_PERCENT(2226, "5\u201315%", 12),
    FROM_15_TO_25_PERCENT(2227, "15\u201325%", 16);

    companion object {
        /**
         * A null id matches no constant, so it throws just like an unknown identifier.
         */
        fun fromId(id: Int?) = entries.singleOrNull { it.id == id }
            ?: throw IllegalArgumentException("Identifier '$id' cannot be converted to ${Dominance::class.simpleName} enumeration value")
    }

}
