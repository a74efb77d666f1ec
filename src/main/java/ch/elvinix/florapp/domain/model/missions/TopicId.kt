/*
 * Wraps the integer local id of a topic in its own BaseId type.
 */
package ch.elvinix.florapp.domain.model.missions

import ch.elvinix.florapp.domain.model.BaseId

class TopicId(localId: Int) : BaseId<Int>(localId)
