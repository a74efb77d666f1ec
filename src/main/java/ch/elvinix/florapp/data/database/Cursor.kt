/*
 * Extension helpers that read Cursor columns by name. They resolve the index with
 * getColumnIndexOrThrow, so an unknown column name throws instead of reading another column. The
 * OrNull variants check isNull first and return null for SQL NULL. Booleans are stored as integers
 * where only 1 counts as true, so 0 and 2 both read false. Dates are stored as ISO timestamp
 * strings and parsed with parseISOTimestamp.
 */
package ch.elvinix.florapp.data.database

import android.database.Cursor
import ch.elvinix.florapp.util.extension.parseISOTimestamp
import java.util.Date

fun Cursor.getString(name: String): String {
    return getString(getColumnIndexOrThrow(name))
}

fun Cursor.getStringOrNull(name: String): String? {
    val index = getColumnIndexOrThrow(name)
    return if (isNull(index)) null else getString(index)
}

fun Cursor.getInt(name: String): Int {
    return getInt(getColumnIndexOrThrow(name))
}

fun Cursor.getIntOrNull(name: String): Int? {
    val index = getColumnIndexOrThrow(name)
    return if (isNull(index)) null else getInt(index)
}

fun Cursor.getLong(name: String): Long {
    return getLong(getColumnIndexOrThrow(name))
}

fun Cursor.getBoolean(index: Int): Boolean {
    return getInt(index) == 1
}

fun Cursor.getBoolean(name: String): Boolean {
    return getBoolean(getColumnIndexOrThrow(name))
}

fun Cursor.getBooleanOrNull(index: Int): Boolean? {
    return if (isNull(index)) null else getBoolean(index)
}

fun Cursor.getDate(index: Int): Date {
    return getString(index).parseISOTimestamp()
}
