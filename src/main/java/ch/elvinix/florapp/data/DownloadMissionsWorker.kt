package ch.elvinix.florapp.data

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import ch.elvinix.florapp.net.MissionsDownloader
import ch.elvinix.florapp.util.NetworkUtils
import ch.elvinix.florapp.util.extension.diffSince
import java.time.Duration
import java.util.Date
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.hours

/**
 * Recurring worker that checks if the mission data needs to be downloaded given some conditions.
 */
class DownloadMissionsWorker(private val appContext: Context) {
    class DownloadWorker(
        context: Context,
        parameters: WorkerParameters
    ) : Worker(context, parameters) {
        override fun doWork(): Result {
            // A missing download time counts as the epoch, so the first run always sees the data
            // as overdue and downloads.
            val lastDownloadDate = Preferences.instance(applicationContext).lastMissionsDownloadTime
                ?: Date(0)
            val lastDownloadDelta = Date().diffSince(lastDownloadDate)
            // After 7 days it downloads on any network; after 1 day only on an unmetered one. For
            // example, 2 days since the last download on a metered network means no download.
            if ((lastDownloadDelta > DOWNLOAD_REQUIRED_DELAY)
                || (!NetworkUtils.isNetworkMetered(applicationContext) && lastDownloadDelta > DOWNLOAD_POSSIBLE_DELAY)
            ) {
                MissionsDownloader().apply { download(applicationContext, true) }
            }
            // Reports success whether or not a download ran.
            return Result.success()
        }
    }

    fun launch() {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        val periodicRequest = PeriodicWorkRequest.Builder(
            DownloadWorker::class.java,
            CHECK_DELAY.toComponents { seconds, nanoseconds ->
                Duration.ofSeconds(seconds, nanoseconds.toLong())
            }
        )
            .setConstraints(constraints)
            .build()

        // Because the work name is unique and the policy is UPDATE, calling launch() again updates
        // the existing periodic work rather than adding a second one.
        WorkManager.getInstance(appContext).enqueueUniquePeriodicWork(
            "download-missions",
            ExistingPeriodicWorkPolicy.UPDATE,
            periodicRequest
        )
    }

    companion object {
        // How often the worker will check for data availability.
        private val CHECK_DELAY = 1.hours

        // Delay after which the data will always be downloaded (for both metered and non-metered).
        private val DOWNLOAD_REQUIRED_DELAY = 7.days

        // Delay after which the data will be downloaded if unmetered.
        private val DOWNLOAD_POSSIBLE_DELAY = 1.days
    }
}
