/*
 * Runs a query and maps every cursor row, in order, to one value. The cursor is closed by use even
 * when mapping throws.
 */
package ch.elvinix.florapp.data.repository

import android.database.Cursor
import ch.elvinix.florapp.data.database.Database

object RepositoryHelpers {

    fun <T: Any> readValues(database: Database, query: String, mapToValue: (Cursor) -> T): List<T> {
        return database.query(query).use { cursor ->
            val result = ArrayList<T>()

            while (cursor.moveToNext()) {
                result += mapToValue(cursor)
            }

            result
        }
    }
}
