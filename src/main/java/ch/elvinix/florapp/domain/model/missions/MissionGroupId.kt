/*
 * String id for mission groups, with one fixed id reserved for the favorites group.
 */
package ch.elvinix.florapp.domain.model.missions

import ch.elvinix.florapp.domain.model.BaseId

class MissionGroupId(id: String) : BaseId<String>(id) {
    companion object {
        val favorite = MissionGroupId("\$\$favorite\$\$")
    }
}
