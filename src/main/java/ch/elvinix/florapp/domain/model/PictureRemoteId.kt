/*
 * Int-valued identifier of a picture, wrapping BaseId.
 */
package ch.elvinix.florapp.domain.model

class PictureRemoteId(value: Int) : BaseId<Int>(value)
