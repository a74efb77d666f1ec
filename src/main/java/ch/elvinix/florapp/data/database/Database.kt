/*
 * Wraps an SQLiteDatabase and runs SQL with named ":name" placeholders. expandParams and
 * quoteValue write each value into the SQL text as a literal, so query, update and execute pass no
 * bind arguments to SQLite. The class implements UnitOfWork by delegating transaction calls.
 * Callers pair beginTransaction with endTransaction and call setTransactionSuccessful in between
 * to commit. It also runs multi-statement scripts, upserts by trying an update before an insert,
 * and steps schema migrations inside one transaction.
 */
package ch.elvinix.florapp.data.database

import android.content.ContentValues
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import ch.elvinix.florapp.domain.repository.UnitOfWork
import java.io.Closeable
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class Database(private val database: SQLiteDatabase) : Closeable, UnitOfWork {
    companion object {
        private val lineCommentPattern = Regex("--.*")
        private val multilineCommentPattern = Regex("(?s)/\\*.*?\\*/")

        private val dateTimeFormat by lazy { SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        } }
    }

    val version: Int
        get() = database.version

    val file: File
        get() = File(database.path)

    val isOpen: Boolean
        get() = database.isOpen

    fun setWriteAheadLoggingEnabled(enabled: Boolean) {
        if (enabled)
            database.enableWriteAheadLogging()
        else
            database.disableWriteAheadLogging()
    }

    fun setForeignKeyConstraintsEnabled(enabled: Boolean) {
        database.setForeignKeyConstraintsEnabled(enabled)
    }

    override fun close() {
        database.close()
    }

    override fun beginTransaction() {
        database.beginTransaction()
    }

    /**
     * Returns the number of rows changed as reported by executeUpdateDelete; use closes the
     * compiled statement even when execution throws.
     */
    fun execute(sql: String, vararg params: Param): Int {
        val expandedSql = expandParams(sql, *params)
        val statement = database.compileStatement(expandedSql)
        val changedRows = statement.use { it.executeUpdateDelete() }

        return changedRows
    }

    fun executeBatch(sql: String, delimiter: String = ";") {
        // Comments are stripped before splitting, so a delimiter inside a comment cannot cut a
        // statement in two. Line comments go first, then block comments.
        val lines = sql
            .replace(lineCommentPattern, "")
            .replace(multilineCommentPattern, "").split(delimiter)

        lines.forEach { line ->
            val cleanedSql = line.trim()
            // Empty fragments are skipped, such as the one after a trailing ";" or one holding
            // only comments.
            if (cleanedSql.isNotEmpty()) {
                execute(cleanedSql)
            }
        }
    }

    /**
     * The returned cursor belongs to the caller, who must close it.
     */
    fun query(sql: String, vararg params: Param): Cursor {
        val expandedSql = expandParams(sql, *params)

        return database.rawQuery(expandedSql, null)
    }

    fun insert(table: String, values: ContentValues): Long {
        return database.insertOrThrow(table, null, values)
    }

    fun update(table: String, values: ContentValues, where: String, vararg params: Param): Int {
        val expandedSql = expandParams(where, *params)

        return database.update(table, values, expandedSql, null)
    }

    /**
     * The update is tried only when the primary-key value is an Int, and then the id itself is
     * returned if a row matched. Otherwise, or when the pk value is absent or of another type such
     * as Long, a row is inserted and its row id is returned cut to Int. Example: id 5 with an
     * existing row returns 5; id 5 with no row inserts and returns the new row id.
     */
    fun upsert(table: String, values: ContentValues, pk: String): Int {
        val id = values[pk]

        return if (id is Int) {
            val updateCount = update(table, values, "$pk = :id", Param("id", id))
            if (updateCount != 0) {
                id
            } else {
                insert(table, values).toInt()
            }
        } else {
            insert(table, values).toInt()
        }
    }

    /**
     * Reads only the first column of the first row; an empty result gives null.
     */
    fun selectStringOrNull(sql: String, vararg params: Param): String? {
        return query(sql, *params).use { cursor ->
            if (cursor.moveToFirst()) {
                cursor.getString(0)
            } else {
                null
            }
        }
    }

    fun expandParams(sql: String, vararg params: Param): String {
        var expandedSql = sql
        // Names are sorted in descending order, so a longer name wins over its prefix in the
        // alternation. For example, "idx" sorts before "id", so ":idx" is replaced as idx rather
        // than as id followed by "x".
        val sortedParams = params.sortedByDescending { it.name }

        if (sortedParams.isNotEmpty()) {
            // Only listed names match, so first always finds its Param. Placeholders with no
            // matching Param stay in the SQL unchanged.
            val namePattern = Regex(sortedParams.joinToString("|", ":(", ")") { Regex.escape(it.name) })

            expandedSql = namePattern.replace(expandedSql) { match ->
                quoteValue(sortedParams.first { it.name == match.groupValues[1] }.value)
            }
        }

        return expandedSql
    }

    /**
     * Turns a value into an SQL literal. null becomes null, numbers are written as-is, Boolean
     * becomes 1 or 0, and a List becomes a parenthesized list for IN whose items are quoted
     * recursively. Anything else is single-quoted by sqlEscapeString. Example: listOf(1, "a")
     * gives (1, 'a').
     */
    fun quoteValue(value: Any?): String {
        val quotedValue = if (value == null) {
            "null"
        } else if (value is Number) {
            value.toString()
        } else if (value is Boolean) {
            if (value) "1" else "0"
        } else if (value is List<*>) {
            value.joinToString(", ", "(", ")") { quoteValue(it) }
        } else {
            DatabaseUtils.sqlEscapeString(value.toString())
        }

        return quotedValue
    }

    fun upgradeSchema(targetVersion: Int, migrate: (Int) -> Unit): Boolean {
        var upgraded = false

        // Disable foreign keys constraints checking during the schema upgrade
        database.setForeignKeyConstraintsEnabled(false)

        beginTransaction()

        try {
            var version = database.version

            if (version == 0) {
                migrate(0)

                database.version = targetVersion
                upgraded = true
            } else {
                while (version < targetVersion) {
                    version++

                    migrate(version)

                    database.version = version
                    upgraded = true
                }
            }

            // If migrate throws, this line is skipped, so endTransaction rolls back every step
            // together with its version change.
            setTransactionSuccessful()
        } finally {
            endTransaction()
        }

        database.setForeignKeyConstraintsEnabled(true)

        return upgraded
    }

    fun applyWriteAheadLog() {
        // This calls transfer transactions from WAL file to database and truncate that WAL file
        database.rawQuery("pragma wal_checkpoint(truncate)", null).use {
            it.moveToFirst()
        }
    }

    override fun endTransaction() {
        database.endTransaction()
    }

    override fun setTransactionSuccessful() {
        database.setTransactionSuccessful()
    }
}
