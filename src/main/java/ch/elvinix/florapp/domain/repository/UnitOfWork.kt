package ch.elvinix.florapp.domain.repository

/**
 * Transaction control split into separate begin, mark-successful and end steps.
 */
interface UnitOfWork {
    fun setTransactionSuccessful()

    fun beginTransaction()

    fun endTransaction()
}
