/*
 * Integer id of a mission, used for favorite lookups and search text.
 */
package ch.elvinix.florapp.domain.model.missions

import ch.elvinix.florapp.domain.model.BaseId

class MissionId(id: Int): BaseId<Int>(id)
