/*
 * Periodically decides on the main thread whether to refresh the occurrences data, and asks the
 * provider to update when the data is old enough. launch registers a process lifecycle observer
 * and posts the first check. Each check then reposts itself, so one runnable keeps cycling on the
 * main looper. Every return of the app to the foreground restarts that cycle with the short
 * initial delay.
 */
package ch.elvinix.florapp.data

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import ch.elvinix.florapp.data.occurrences.OccurrencesProvider
import ch.elvinix.florapp.util.NetworkUtils
import java.util.Date
import kotlin.time.Duration
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.seconds

class UpdateOccurrencesFileWorker(
    private val appContext: Context,
) {
    private companion object {
        val initialCheckDelay = 60.seconds
        val subsequentCheckDelay = 1.hours
        val updateRequiredDelay = 7.days
        val updatePossibleDelay = 6.hours
    }

    /**
     * Makes launch run only once, so repeated calls add no second observer.
     */
    private var launched = false

    private val handler = Handler(Looper.getMainLooper())

    private val checkRunnable = Runnable { check() }

    private val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onStart(owner: LifecycleOwner) {
            scheduleCheck(initialCheckDelay)
        }
    }

    fun launch() {
        if (launched) return

        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)
        scheduleCheck(initialCheckDelay)

        launched = true
    }

    private fun scheduleCheck(delay: Duration) = with(handler) {
        // Removing before posting keeps at most one pending check, so a foreground start replaces
        // the current cycle instead of starting a parallel one.
        removeCallbacks(checkRunnable)
        postDelayed(checkRunnable, delay.inWholeMilliseconds)
    }

    private fun check() {
        if (NetworkUtils.isNetworkAvailable(appContext)) {
            val provider: OccurrencesProvider = DependencyProvider.occurrencesProvider(appContext)
            // With no recorded update, the age is measured from epoch zero, which exceeds both
            // thresholds.
            val deltaFromLast = Date().time - (provider.lastUpdate?.time ?: 0L)

            // && binds tighter than ||. Data 3 days old on an unmetered network is past 6 hours
            // and updates; on a metered network it waits until it is more than 7 days old.
            if (
                deltaFromLast > updateRequiredDelay.inWholeMilliseconds
                ||
                !NetworkUtils.isNetworkMetered(appContext)
                && deltaFromLast > updatePossibleDelay.inWholeMilliseconds
            ) {
                provider.update()
            }
        }

        // Runs whether or not the network was available or an update was started.
        scheduleCheck(subsequentCheckDelay)
    }
}
