/*
 * Lists the three ways images can enter the observation-from-image screen.
 */
package ch.elvinix.florapp.ui.activity.observationfromimage

enum class ObservationFromImageSource {
    CAMERA,
    GALLERY,
    SHARING,
}
