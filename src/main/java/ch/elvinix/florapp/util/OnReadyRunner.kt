package ch.elvinix.florapp.util

/**
 * Runs blocks only when isReady becomes true. If isReady is set to true run() is executed immediately.
 */
class OnReadyRunner {

    private var ready = false
    private val blocks = mutableListOf<() -> Unit>()

    /**
     * Queued blocks run in insertion order only on a false-to-true change. Setting true again does
     * nothing. After setting false, new blocks are queued again.
     */
    fun setReady(isReady: Boolean) {
        if (!ready && isReady) {
            blocks.forEach { it() }
            blocks.clear()
        }
        ready = isReady
    }

    /**
     * Adds a block that is only executed if ready is true or when ready is set to true.
     */
    fun run(block: () -> Unit) {
        if (ready) {
            block()
        } else {
            blocks.add(block)
        }
    }
}
