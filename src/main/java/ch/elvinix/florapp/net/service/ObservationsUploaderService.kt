/*
 * Runs the observation upload as a started foreground service. Callers send start or cancel
 * intents through the companion functions, and onStartCommand routes each one to the private start
 * or cancel. The upload runs on the IO dispatcher and reports through the companion state flow,
 * which a second coroutine collects to redraw the progress notification. Because state and job
 * live in the companion, they are shared across service instances and can still be read after the
 * service stops.
 */
package ch.elvinix.florapp.net.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope
import ch.elvinix.florapp.R
import ch.elvinix.florapp.domain.model.ObservationId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlin.math.roundToInt

class ObservationsUploaderService : LifecycleService() {

    companion object {
        private const val UPLOAD_ID = 1
        private const val ACTION_START = "start"
        private const val ACTION_CANCEL = "cancel"
        private const val CHANNEL_ID = "observations_upload"

        /**
         * The UI observes this flow, and the uploader receives it so it can publish progress.
         */
        private val _state = MutableStateFlow<State>(State.Idle)
        val state: StateFlow<State> = _state.asStateFlow()

        private var job: Job? = null

        fun start(context: Context,
                  ids: List<ObservationId>) {

            Intent(context, ObservationsUploaderService::class.java).let { intent ->
                intent.action = ACTION_START
                // The "ids" key must match the one read in onStartCommand.
                intent.putExtra("ids", ids.map { it.value.toInt() }.toIntArray())
                context.startService(intent)
            }
        }

        /**
         * Sent as an intent so that cancel runs inside the live service, where the job is
         * cancelled.
         */
        fun cancel(context: Context) {
            Intent(context, ObservationsUploaderService::class.java).let { intent ->
                intent.action = ACTION_CANCEL
                context.startService(intent)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()

        createNotificationChannel()
    }

    /**
     * Under START_STICKY the system may restart the service with a null intent, which matches no
     * action and does nothing.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        when(intent?.action) {
            ACTION_START -> start(intent?.getIntArrayExtra("ids")?: IntArray(0))
            ACTION_CANCEL -> cancel()
        }

        return START_STICKY
    }

    override fun onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            stopForeground(Service.STOP_FOREGROUND_REMOVE)
        }
        else {
            @Suppress("DEPRECATION")
            stopForeground(true)
        }

        // Any final state, such as Cancelled, is replaced by Idle once the service is destroyed.
        _state.value = State.Idle

        super.onDestroy()
    }

    private fun start(rawIds: IntArray) {
        val ids = rawIds.map { ObservationId(it) }
        // A start that arrives while an upload is in progress is ignored, so duplicate requests do
        // not launch a second job.
        if (_state.value is State.Progress) {
            return
        }
        if (ids.isEmpty()) {
            stopSelf()
            _state.value = State.Idle
            return
        }

        startForeground(UPLOAD_ID, createNotification(0f))

        // Redraws the notification for every Progress value until it is cancelled after the upload
        // ends.
        val progressListener = lifecycleScope.launch {
            val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

            _state.collect {
                if (it is State.Progress) {
                    nm.notify(UPLOAD_ID, createNotification(it.progress))
                }
            }
        }

        job = lifecycleScope.launch(Dispatchers.IO) {
            Uploader().start(this@ObservationsUploaderService, ids, _state)

            // Runs after the uploader returns, whatever final state it set; stopSelf then leads to
            // onDestroy, which resets the state to Idle.
            withContext(Dispatchers.Default) {
                progressListener.cancel()
                job = null
                stopSelf()
            }
        }
    }

    /**
     * The state becomes Cancelled only if a job was running; the service is stopped either way.
     */
    private fun cancel() {
        job?.let {
            it.cancel()
            job = null
            _state.value = State.Cancelled
        }

        stopSelf()
    }

    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, "", NotificationManager.IMPORTANCE_LOW).apply {
                name = getString(R.string.observations_upload_channel_name)
                description = getString(R.string.observations_upload_channel_name)
            }

            val manager = getSystemService(NotificationManager::class.java)
            manager?.createNotificationChannel(channel)
        }
    }

    private fun createNotification(progress: Float): Notification {
        // Progress is a fraction, so 0.375 becomes 38 and the notification reads "<title>: 38%".
        val progressValue = (progress * 100).roundToInt()

        val title = getString(R.string.observations_upload_title)
        val notificationText = "$title: $progressValue%"

        return NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(notificationText)
                .setOngoing(true)
                .build()
    }

}
