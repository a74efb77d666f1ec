/*
 * Lists abundance classes, each tied to a fixed integer id, and maps an id back to its constant.
 */
package ch.elvinix.florapp.domain.model

enum class Abundance(val id: Int) {
    FROM_1_TO_10(67),
    FROM_11_TO_25(68),
    FROM_26_TO_50(69),
    FROM_51_TO_100(70),
    FROM_101_TO_250(71),
    MORE_THAN_250(72),

    FROM_1_TO_250(73),
    FROM_251_TO_500(74),
    FROM_501_TO_1000(75),
    FROM_1001_TO_2500(76),
    FROM_2501_TO_5000(77),
    FROM_5001_TO_10000(78),
    MORE_THAN_10000(79),

    LESS_THAN_100(80),
    FROM_25_TO_100(81),
    FROM_25_TO_1000(82),
    FROM_100_TO_1000(83),
    MORE_THAN_1000(84),

    ONE_SPOROCARP(2074),
    FROM_2_TO_5_SPOROCARPS(2075),
    FROM_6_TO_25_SPOROCARPS(2076),
    FROM_26_TO_100_SPOROCARPS(2077),
    MORE_THAN_100_SPOROCARPS(2078);

    companion object {
        /**
         * Does a linear search over all constants; a null or unknown id matches nothing and throws
         * IllegalArgumentException with the id in the message, so callers must pass a known id.
         */
        fun fromId(integer: Int?) : Abundance {
            return values().find { it.id == integer } ?: throw IllegalArgumentException("Identifier '$integer' cannot be converted to ${Abundance::class.simpleName} enumeration value")
        }
    }
}
