/*
 * The four colors a mission marker can take, which MissionFilter selects by.
 */
package ch.elvinix.florapp.domain.model.missions

enum class MissionMarkerColor {
    ORANGE, YELLOW, GREEN, DARK_GREEN
}
