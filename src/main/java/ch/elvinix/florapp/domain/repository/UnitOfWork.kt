package ch.elvinix.florapp.domain.repository

/**
 * Transaction control split into separate begin, mark-successful and end steps.
 */
interface UnitOfWork {
    fun setTransactionSuccessful()

    fun beginTransaction()

    fun endTransaction()

    /**
     * Runs block in one transaction, which is marked successful only when block returns normally.
     */
    operator fun <T> invoke(block: () -> T): T {
        beginTransaction()
        try {
            return block().also { setTransactionSuccessful() }
        } finally {
            endTransaction()
        }
    }
}
