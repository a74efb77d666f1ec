/*
 * Enumerates square grid sizes in metres, where NONE has size 0 and prints as an empty string.
 */
package ch.elvinix.florapp.domain.model

enum class Grid(public val size: Int) {

    NONE(0),
    GRID_1(1),
    GRID_5(5),
    GRID_10(10),
    GRID_25(25),
    GRID_50(50),
    GRID_100(100),
    GRID_1000(1000),
    GRID_5000(5000),
    GRID_10000(10000);

    override fun toString(): String {
        return when (this) {
            NONE -> {
                ""
            }
            else -> {
                // For GRID_10 this yields "10x10 m" with a thin space (U+2009) before the unit.
                size.toString() + 'x' + size.toString() + '\u2009' + 'm'
            }
        }
    }

    companion object {
        /**
         * fromSize(0) returns NONE; null or unlisted sizes such as 20 throw.
         */
        fun fromSize(size: Int?) = Grid.entries.singleOrNull{ it.size == size}
            ?: throw IllegalArgumentException("Identifier '$size' cannot be converted to ${Grid::class.simpleName} enumeration value")
    }

}
