/*
 * The signed-in user, compared by value; username and personId also label crash reports.
 */
package ch.elvinix.florapp.net.user

import ch.elvinix.florapp.domain.model.PersonId
import ch.elvinix.florapp.domain.model.ProjectId

data class UserInfo(
    val username: String,
    val personId: PersonId,
    val email: String,
    val defaultProjectId: ProjectId
)
