/*
 * Runs block, then delays the rest of duration milliseconds so the call lasts at least that long.
 */
@file:JvmName("UtilKt")

package ch.elvinix.florapp.util

import kotlinx.coroutines.delay

suspend fun ensureDuration(duration: Long, block: suspend () -> Unit) {
    val startTime = System.currentTimeMillis()
    block()
    val elapsedTime = System.currentTimeMillis() - startTime
    if (elapsedTime < duration) {
        delay(duration - elapsedTime)
    }
}
