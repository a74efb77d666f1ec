/*
 * Counts finished steps and reports rounded percentages to an optional callback. addSteps can
 * enlarge the total during a run.
 */
package ch.elvinix.florapp.data

import kotlin.math.roundToInt

class Progress(private var steps: Int,
               private val callback: ProgressCallback?) {
    private var step = 0

    fun addSteps(steps: Int) {
        this.steps += steps
    }

    fun next() {
        step++
        if (callback != null) {
            // Capped at 100: 1 of 3 steps gives 33.
            callback.onProgress(Math.min(100, (100f * step / steps).roundToInt()))
        }
    }

}
