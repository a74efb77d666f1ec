/*
 * Fetches the user's projects with credentials and parses the `data` array into a tree of
 * `HierarchicalProject`. `projects` calls itself for each nested "projects" array, so the result
 * mirrors the JSON nesting at any depth. For each project it also derives an authorization flag
 * from its authorization entries.
 */
package ch.elvinix.florapp.net.request

import ch.elvinix.florapp.domain.model.HierarchicalProject
import ch.elvinix.florapp.domain.model.ProjectId
import ch.elvinix.florapp.net.user.CredentialsProvider
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class DownloadProjectsRequest(private val credentialsProvider: CredentialsProvider) : CancellableRequest() {
    fun execute(): List<HierarchicalProject> {
        val response = setRequest(HttpRequest(PROJECTS_URL, credentialsProvider))
            .execute()
        return allProjects(response.bodyText)
    }

    private fun allProjects(body: String): List<HierarchicalProject> {
        val root = JSONObject(body)
        val data = root.getJSONArray("data")
        return projects(data)
    }

    /**
     * A missing "id" or "project_name", or an entry that is not an object, throws and aborts the
     * whole parse.
     */
    @Throws(JSONException::class)
    private fun projects(array: JSONArray): List<HierarchicalProject> {
        val projects = mutableListOf<HierarchicalProject>()
        for (i in 0 until array.length()) {
            val project = array.getJSONObject(i)
            val id = ProjectId(project.getInt("id"))
            val name = project.getString("project_name")
            // A project counts as authorized if any entry has an auth value of 7 or more. The scan
            // stops at the first match, and a project without "authorizations" stays false.
            var authorized = false
            if (project.has("authorizations")) {
                val authorizations = project.getJSONArray("authorizations")
                for (j in 0 until authorizations.length()) {
                    val authorization = authorizations.getJSONObject(j).getInt("auth")
                    if (authorization >= 7) {
                        authorized = true
                        break
                    }
                }
            }
            // A missing or JSON-null "projects" key both produce a leaf with no children.
            val children = if (!project.has("projects") || project.isNull("projects")) {
                emptyList()
            } else {
                projects(project.getJSONArray("projects"))
            }
            projects += HierarchicalProject(id, name, authorized, children)
        }
        return projects
    }

    companion object {
        private const val PROJECTS_URL = "https://obs.elvinix.ch/rest/v4/projects.json"
    }
}
