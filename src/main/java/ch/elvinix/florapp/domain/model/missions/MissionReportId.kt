/*
 * Wraps the integer local id of a mission report in its own BaseId type.
 */
package ch.elvinix.florapp.domain.model.missions

import ch.elvinix.florapp.domain.model.BaseId

class MissionReportId(localId: Int) : BaseId<Int>(localId)
