/*
 * Wraps the integer local id of a station in its own BaseId type.
 */
package ch.elvinix.florapp.domain.model.missions

import ch.elvinix.florapp.domain.model.BaseId

class StationId(localId: Int) : BaseId<Int>(localId)
