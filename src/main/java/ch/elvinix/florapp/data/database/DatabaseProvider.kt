package ch.elvinix.florapp.data.database

import ch.elvinix.florapp.domain.repository.UnitOfWork

/**
 * Opens the database on first use and again after it has been closed, as backup, restore and reset
 * do, or after its file has been deleted, as reset does: a closed database still counts as open
 * while another thread finishes a statement on it, and would open a new, empty file by its path.
 * Transactions go to the database that is open at the time.
 */
class DatabaseProvider(private val open: () -> Database) : UnitOfWork {
    private var openDatabase: Database? = null

    val database: Database
        @Synchronized get() = openDatabase?.takeIf { it.isOpen && it.file.exists() } ?: open().also { openDatabase = it }

    override fun beginTransaction() {
        database.beginTransaction()
    }

    override fun setTransactionSuccessful() {
        database.setTransactionSuccessful()
    }

    override fun endTransaction() {
        database.endTransaction()
    }
}
