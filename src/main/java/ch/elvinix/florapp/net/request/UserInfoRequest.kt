/*
 * Fetches the signed-in user's profile and turns the response body into a Result. The body must
 * hold a data object with username, email, locale, default_project and a roles array, plus a
 * nested person object with id, first_name and last_name.
 */
package ch.elvinix.florapp.net.request

import androidx.collection.ArraySet

import ch.elvinix.florapp.domain.model.PersonId
import ch.elvinix.florapp.domain.model.ProjectId
import ch.elvinix.florapp.net.user.CredentialsProvider

import org.json.JSONArray
import org.json.JSONObject

class UserInfoRequest(private val credentials: CredentialsProvider) : CancellableRequest() {

    fun execute(): Result {
        return setRequest(HttpRequest("https://obs.fieldrecords.example/rest/v4/simple_user.json", credentials)).execute().run {
            bodyText.run { result(this) }
        }
    }

    /**
     * Copies the role strings into an ArraySet, so duplicate roles collapse into a single entry.
     */
    private fun roles(array: JSONArray): Set<String> {
        return ArraySet<String>().apply {
            for (i in 0 until array.length()) {
                add(array.getString(i))
            }
        }
    }

    /**
     * Any missing key, or a value that cannot be read as the requested type, makes the get calls
     * throw JSONException, so a partial profile never yields a Result.
     */
    private fun result(s: String): Result = JSONObject(s).getJSONObject("data").run {
        val person = getJSONObject("person")
        Result(
                PersonId(person.getInt("id")),
                ProjectId(getInt("default_project")),
                getString("username"),
                person.getString("first_name"),
                person.getString("last_name"),
                getString("email"),
                getString("locale"),
                roles(getJSONArray("roles"))
        )
    }

    /**
     * Callers can read only the person id, default project, username and email; the names,
     * language and roles are held as private constructor properties.
     */
    class Result(
            val personId: PersonId,
            val defaultProjectId: ProjectId,
            val username: String,
            private val firstName: String,
            private val lastName: String,
            val email: String,
            private val language: String,
            private val roles: Set<String>
    )
}
