/*
 * Grades how often two species are confused, each grade with an int code and a probability;
 * fromCode returns null for an unknown code instead of throwing.
 */
package ch.elvinix.florapp.domain.model

enum class ConfusionFrequency(val code: Int, val probability: Float) {
    VERY_RARE(1, 0f),
    RARE(2, 20f),
    SOMETIMES(3, 40f),
    OFTEN(4, 60f),
    VERY_OFTEN(5, 80f);

    companion object {
        fun fromCode(code: Int): ConfusionFrequency? {
            return values().find { it.code == code }
        }
    }
}
