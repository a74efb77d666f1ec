/*
 * Stores and reads project records in the projects table, where the parent column links each
 * project to its parent to form a tree. All reads go through one query helper that takes a where
 * clause and returns rows ordered by id. saveProject also writes a position value that these reads
 * never select.
 */
package ch.elvinix.florapp.data.repository

import android.content.ContentValues
import android.database.Cursor
import ch.elvinix.florapp.data.database.DatabaseProvider
import ch.elvinix.florapp.data.database.getBoolean
import ch.elvinix.florapp.domain.model.Project
import ch.elvinix.florapp.domain.model.ProjectId
import ch.elvinix.florapp.domain.repository.ProjectsRepository

class DatabaseProjectsRepository(private val provider: DatabaseProvider): ProjectsRepository {
    override fun project(id: ProjectId): Project? = projects("id = $id").firstOrNull()
    /**
     * Top-level projects need "is null", because comparing a column with null using = never
     * matches in SQL.
     */
    override fun projects(parentId: ProjectId?) = if (parentId != null)
        projects("parent = ${parentId.value}")
    else
        projects("parent is null")

    override fun saveProject(project: Project, position: Int) {
        with(ContentValues()) {
            put("id", project.id.value)
            put("name", project.name)
            put("selectable", project.selectable)
            put("parent", project.parentId?.value)
            put("position", position)
            provider.database.insert("projects", this)
        }
    }

    override fun deleteAllProjects() {
        provider.database.execute("delete from projects")
    }

    /**
     * The where clause is inserted into the SQL text as given; a query with no rows gives an empty
     * list.
     */
    private fun projects(whereClause: String): List<Project> {
        val query = """
            select id, name, selectable, parent
            from projects
            where $whereClause
            order by id
        """
        val list = ArrayList<Project>()
        provider.database.query(query).use { cursor ->
            if (cursor.moveToFirst()) {
                val indexes = Indexes(cursor)
                do {
                    val id = ProjectId(cursor.getInt(indexes.id))
                    val name = cursor.getString(indexes.name)
                    val selectable = cursor.getBoolean(indexes.selectable)
                    // isNull is checked first because getInt cannot report a null parent and would
                    // return a number instead.
                    val parentId = (if (!cursor.isNull(indexes.parent)) cursor.getInt(indexes.parent) else null)
                        ?.let { ProjectId(it) }
                    val project = Project(id, name, selectable, parentId)
                    list.add(project)
                } while (cursor.moveToNext())
            }
        }
        return list
    }

    /**
     * Column indexes are looked up once per query rather than once per row.
     */
    private class Indexes(cursor: Cursor) {
        val id = cursor.getColumnIndex("id")
        val name = cursor.getColumnIndex("name")
        val selectable = cursor.getColumnIndex("selectable")
        val parent = cursor.getColumnIndex("parent")
    }
}
