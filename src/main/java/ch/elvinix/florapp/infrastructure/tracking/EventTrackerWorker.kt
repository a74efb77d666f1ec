/*
 * Schedules an hourly background job, run only with a connected network, that decides whether to
 * upload tracked events. The time of the last successful upload lives in its own shared
 * preferences file. A run uploads when more than 7 days have passed, or more than 1 day on an
 * unmetered network.
 */
package ch.elvinix.florapp.infrastructure.tracking

import android.content.Context
import android.content.SharedPreferences
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import ch.elvinix.florapp.util.NetworkUtils
import java.time.Duration as JavaDuration
import java.util.Date
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlin.time.toJavaDuration

private val CHECK_DELAY = 1.toDuration(DurationUnit.HOURS)
private val UPLOAD_POSSIBLE_DELAY = 1.toDuration(DurationUnit.DAYS)
private val UPLOAD_REQUIRED_DELAY = 7.toDuration(DurationUnit.DAYS)

class EventTrackerWorker(
    private val appContext: Context
) {
    fun launch() {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        val duration: JavaDuration = CHECK_DELAY.toJavaDuration()
        val request = PeriodicWorkRequest.Builder(UploadWorker::class.java, duration)
            .setConstraints(constraints)
            .build()
        // The unique name with UPDATE means repeated launch calls replace the existing schedule
        // instead of adding another.
        WorkManager.getInstance(appContext)
            .enqueueUniquePeriodicWork("upload_events", ExistingPeriodicWorkPolicy.UPDATE, request)
    }

    class UploadWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
        private val preferences: SharedPreferences
            get() = applicationContext.getSharedPreferences("events_preferences", Context.MODE_PRIVATE)

        private val lastUpload: Date
            get() = Date(preferences.getLong("last_upload", 0))

        override fun doWork(): Result {
            val secondsSinceLastUpload = Date().time - lastUpload.time
            // Both sides are milliseconds; for example, 2 days since the last upload uploads on
            // unmetered networks but waits on metered ones until 7 days pass.
            if (secondsSinceLastUpload > UPLOAD_REQUIRED_DELAY.inWholeMilliseconds ||
                (!NetworkUtils.isNetworkMetered(applicationContext) && secondsSinceLastUpload > UPLOAD_POSSIBLE_DELAY.inWholeMilliseconds)) {
                // The timestamp advances only on success, so a failed or empty upload is tried
                // again next hour.
                if (EventTracker.upload()) setLastUpload(Date())
            }
            // Success is returned even when nothing was uploaded; retries come from the next
            // period.
            return Result.success()
        }

        private fun setLastUpload(date: Date) {
            val preferences = preferences
            val editor = preferences.edit()
            editor.putLong("last_upload", date.time)
            editor.commit()
        }
    }
}
