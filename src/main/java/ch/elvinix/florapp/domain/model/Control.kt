/*
 * Lists methods of control with fixed integer ids; fromId returns the constant whose id matches
 * exactly and throws IllegalArgumentException for a null or unknown id.
 */
package ch.elvinix.florapp.domain.model

import java.io.Serializable

/**
 * Method of control.
 */
@Suppress("unused")
enum class Control(val id: Int) : Serializable {
    MECHANICAL(574),
    CHEMICAL(575),
    MECHANICAL_AND_CHEMICAL(576),
    UNDEFINED(578);

    companion object {
        fun fromId(integer: Int?) : Control {
            return values().find { it.id == integer } ?: throw IllegalArgumentException("Identifier '$integer' cannot be converted to ${Control::class.simpleName} enumeration value")
        }
    }
}
