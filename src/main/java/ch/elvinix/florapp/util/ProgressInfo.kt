/*
 * Adds up the progress amounts passed in and keeps an integer percentage of a fixed total.
 */
package ch.elvinix.florapp.util

class ProgressInfo(private val totalSize: Long) {
    private var currentSize = 0L
    var percent = 0
        private set

    fun update(progressSize: Int) {
        currentSize += progressSize
        percent = (currentSize * 100 / totalSize).toInt()
    }
}
