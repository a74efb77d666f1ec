/*
 * Enumerates three map filter kinds: observations, neophytes and missions.
 */
package ch.elvinix.florapp.ui.activity.map

enum class MapFilterType {
    OBSERVATIONS,
    NEOPHYTES,
    MISSIONS
}
