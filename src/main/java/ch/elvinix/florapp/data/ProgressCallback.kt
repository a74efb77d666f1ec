/*
 * Receives percentages that Progress caps at 100.
 */
package ch.elvinix.florapp.data

fun interface ProgressCallback {
    fun onProgress(progress: Int)
}
