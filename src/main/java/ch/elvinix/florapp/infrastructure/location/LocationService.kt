/*
 * Runs GPS tracking as an Android service that clients bind to in-process and that also starts
 * itself, so it can outlive its clients and become a foreground service. A bound client calls
 * startLocationTracking, which registers a listener on the GPS provider. Each fix is adjusted,
 * stored and broadcast locally under ACTION_BROADCAST. Every status change also goes out through
 * the status setter. A process lifecycle observer makes the service foreground with a status
 * notification when the app goes to the background and removes it on return. It also schedules an
 * hourly pause. A main-looper handler rebuilds that notification every second.
 */
package ch.elvinix.florapp.infrastructure.location

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.location.LocationProvider
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.provider.Settings
import android.text.format.DateUtils

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.Preferences
import ch.elvinix.florapp.ui.activity.main.MainActivity
import ch.elvinix.florapp.util.extension.uncapitalized

import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.util.Date

class LocationService : Service() {
    companion object {
        private const val NOTIFICATION_ID = 1
        private const val CHANNEL_ID = "default"

        /**
         * Fully qualified class name, used as the prefix for the broadcast action and extra keys
         * below.
         */
        private val PACKAGE = LocationService::class.java.name
        /**
         * Set only on the notification's stop action; onStartCommand looks for it to stop
         * tracking.
         */
        private val EXTRA_STARTED_FROM_NOTIFICATION =
            LocationService::class.java.name + ".started_from_notification"

        /**
         * Receivers listen for this action; each broadcast carries either EXTRA_LOCATION with a
         * Location or EXTRA_STATUS with a serializable LocationStatus.
         */
        val ACTION_BROADCAST = "$PACKAGE.broadcast"
        val EXTRA_LOCATION = "$PACKAGE.location"
        val EXTRA_STATUS = "$PACKAGE.status"
    }

    /**
     * Returned from onBind so in-process clients get the service object itself and call
     * startLocationTracking and stopLocationTracking on it directly.
     */
    inner class LocalBinder : Binder() {
        val service: LocationService
            get() = this@LocationService
    }

    /**
     * Read by the location listener for the rms2d flag.
     */
    private val preferences: Preferences = Preferences.instance(this)

    private val binder = LocalBinder()

    /**
     * The setter broadcasts only on a real change, so a repeated value such as WAITING set again
     * by onStatusChanged sends nothing. The initial IDLE is never broadcast. It uses
     * localBroadcastManager, so the status must not be assigned before onCreate.
     */
    private var status: LocationStatus = LocationStatus.IDLE
    set(value) {
        if (value != field) {
            field = value

            val intent = Intent(ACTION_BROADCAST)
            intent.putExtra(EXTRA_STATUS, value)
            localBroadcastManager.sendBroadcast(intent)
        }
    }

    private lateinit var localBroadcastManager: LocalBroadcastManager
    private lateinit var notificationManager: NotificationManager
    private lateinit var locationManager: LocationManager

    /**
     * Last accepted fix, used for the time-ago text in the running notification; cleared when the
     * provider is disabled.
     */
    private var currentLocation: Location? = null

    /**
     * Runs the notification refresh loop and the delayed pause on the main thread, the same looper
     * location updates are requested on.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * WAITING counts as running, so a second start before the first fix does not register the
     * listener twice, and stop still unregisters it.
     */
    private val isRunning: Boolean
        get() = status == LocationStatus.RUNNING || status == LocationStatus.WAITING

    /**
     * Does nothing while RUNNING or WAITING. If GPS is off, the status becomes DISABLED and the
     * service is not started. Otherwise startService is called before updates are requested, so
     * the service keeps running after clients unbind. Updates use zero minimum time and distance.
     * A SecurityException, which occurs when permission is missing, leaves the service started
     * with status DENIED.
     */
    fun startLocationTracking() {
        if (!isRunning) {
            if (isLocationEnabled()) {
                val intent = Intent(applicationContext, LocationService::class.java)
                startService(intent)
                try {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, locationListener, Looper.getMainLooper())
                    status = LocationStatus.WAITING
                } catch (ex: SecurityException) {
                    status = LocationStatus.DENIED
                }
            } else {
                status = LocationStatus.DISABLED
            }
        }
    }

    /**
     * Acts only while RUNNING or WAITING; from DENIED, DISABLED or PAUSED the status stays as it
     * is.
     */
    fun stopLocationTracking() {
        if (isRunning) {
            locationManager.removeUpdates(locationListener)
            stopSelf()
            status = LocationStatus.IDLE
        }
    }

    /**
     * Initializes the lateinit managers before any start, notification or status broadcast can use
     * them. On O and later the channel must exist before a notification is posted.
     */
    override fun onCreate() {
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        localBroadcastManager = LocalBroadcastManager.getInstance(applicationContext)
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        }
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)
    }

    /**
     * Removes both pending runnables so the one-second refresh and the hourly pause cannot run
     * after destruction.
     */
    override fun onDestroy() {
        ProcessLifecycleOwner.get().lifecycle.removeObserver(lifecycleObserver)
        handler.removeCallbacks(updateNotificationRunnable)
        handler.removeCallbacks(pauseLocationUpdatesRunnable)
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The notification's stop action lands here. stopSelf is repeated because
        // stopLocationTracking skips its own stopSelf when tracking is not running.
        if (intent?.getBooleanExtra(EXTRA_STARTED_FROM_NOTIFICATION, false) == true) {
            stopLocationTracking()
            stopSelf()
        }

        // Removing before posting keeps a single refresh loop, however many start commands arrive.
        handler.removeCallbacks(updateNotificationRunnable)
        handler.post(updateNotificationRunnable)

        // The system will not recreate the service after killing it; tracking restarts only
        // through a client.
        return Service.START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    /**
     * Returning true asks the framework to call onRebind when clients bind again.
     */
    override fun onUnbind(intent: Intent?): Boolean {
        return true
    }

    private fun isLocationEnabled(): Boolean {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    private val locationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            // Replaces the provider timestamp with the receipt time, so the notification's
            // time-ago text counts from when the fix arrived.
            location.time = Date().time

            // Some external GPS receivers report their accuracy in the "2drms" extra
            if (preferences.rms2d) {
                // For example, an extra of "3.5" sets accuracy to 3.5. Missing extras, a missing
                // key or an unparsable string leave the reported accuracy untouched.
                location.extras?.getString("2drms")?.toFloatOrNull()?.let { rms2d ->
                    location.accuracy = rms2d
                }
            }

            // A zero accuracy means none was reported; 10 meters is used instead.
            if (location.accuracy == 0f) {
                location.accuracy = 10f
            }

            currentLocation = location

            status = LocationStatus.RUNNING

            val intent = Intent(ACTION_BROADCAST)
            intent.putExtra(EXTRA_LOCATION, location)
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)

            // The notification is refreshed only while the app is backgrounded and the service is
            // foreground.
            if (serviceIsRunningInForeground(this@LocationService)) {
                notificationManager.notify(NOTIFICATION_ID, createNotification())
            }
        }

        // The parameter shadows the status property, hence the qualified assignment. AVAILABLE is
        // ignored; the next fix sets RUNNING again.
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
            when (status) {
                LocationProvider.OUT_OF_SERVICE,
                LocationProvider.TEMPORARILY_UNAVAILABLE -> this@LocationService.status = LocationStatus.WAITING
            }
        }

        override fun onProviderEnabled(provider: String) {
            status = LocationStatus.WAITING
        }

        // With currentLocation cleared, a later running notification shows "?" until a new fix
        // arrives.
        override fun onProviderDisabled(provider: String) {
            status = LocationStatus.DISABLED
            currentLocation = null
        }
    }

    /**
     * Watches the whole app process: onPause fires when the app leaves the foreground and onResume
     * when it returns. The create, destroy, start and stop overrides only call super.
     */
    private val lifecycleObserver: DefaultLifecycleObserver = object : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) {
            super.onCreate(owner)
        }

        override fun onDestroy(owner: LifecycleOwner) {
            super.onDestroy(owner)
        }

        override fun onStart(owner: LifecycleOwner) {
            super.onStart(owner)
        }

        override fun onStop(owner: LifecycleOwner) {
            super.onStop(owner)
        }

        @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        override fun onResume(owner: LifecycleOwner) {
            // Drops foreground state and removes the notification; the boolean overload serves
            // versions before N.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                stopForeground(Service.STOP_FOREGROUND_REMOVE)
            } else {
                stopForeground(true)
            }

            // Cancels the pending hourly pause. If the pause already ran, tracking is restarted.
            handler.removeCallbacks(pauseLocationUpdatesRunnable)
            if (status == LocationStatus.PAUSED) {
                startLocationTracking()
            }
        }

        override fun onPause(owner: LifecycleOwner) {
            // Only RUNNING or WAITING tracking is promoted to foreground. Any RuntimeException
            // from startForeground is logged to Crashlytics and swallowed, leaving the service in
            // the background.
            if (isRunning) {
                try {
                    startForeground(NOTIFICATION_ID, createNotification())
                } catch (e: RuntimeException) {
                    FirebaseCrashlytics.getInstance().log("Could not start foreground location service")
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }

            // Pause tracking if the app stays in the background for an hour
            handler.postDelayed(pauseLocationUpdatesRunnable, 3600 * 1000)
        }
    }

    /**
     * Runs an hour after the app is backgrounded unless onResume cancels it. From RUNNING,
     * receivers see IDLE and then PAUSED. From DENIED or DISABLED nothing is stopped, but the
     * status still becomes PAUSED, so the next resume retries startLocationTracking.
     */
    private val pauseLocationUpdatesRunnable = Runnable {
        if (status != LocationStatus.IDLE) {
            stopLocationTracking()
            status = LocationStatus.PAUSED
        }
    }

    /**
     * Self-rescheduling every 1000 ms until onDestroy removes it. The initial removeCallbacks
     * drops any queued copy so an out-of-cycle run does not leave two loops. The refresh keeps the
     * time-ago text current while the service is foreground.
     */
    private val updateNotificationRunnable = object : Runnable {
        override fun run() {
            handler.removeCallbacks(this)
            if (serviceIsRunningInForeground(this@LocationService)) {
                notificationManager.notify(NOTIFICATION_ID, createNotification())
            }
            handler.postDelayed(this, 1000)
        }
    }

    /**
     * The when is used as an expression over the enum, so it must stay exhaustive: a new
     * LocationStatus will not compile until a branch is added here.
     */
    private fun createNotification(): Notification {
        return when (status) {
            LocationStatus.IDLE -> createDefaultNotification()
            LocationStatus.DENIED -> createPermissionDeniedNotification()
            LocationStatus.DISABLED -> createLocationDisabledNotification()
            LocationStatus.PAUSED -> createLocationPausedNotification()
            LocationStatus.WAITING -> createWaitingForLocationNotification()
            LocationStatus.RUNNING -> createLocationRunningNotification()
        }
    }

    /**
     * Used for IDLE: the shared builder with no title or text.
     */
    private fun createDefaultNotification(): Notification {
        return getNotificationBuilder().build()
    }

    private fun createPermissionDeniedNotification(): Notification {
        return getNotificationBuilder()
            .setContentTitle(getString(R.string.location_notification_permission_denied))
            .setContentText(getString(R.string.location_notification_permission_denied_hint))
            .setStyle(NotificationCompat.BigTextStyle().bigText(getString(R.string.location_notification_permission_denied_hint)))
            .addAction(0, getString(R.string.location_notification_grant_permission), createGrantPermissionIntent())
            .build()
    }

    private fun createLocationDisabledNotification(): Notification {
        return getNotificationBuilder()
            .setContentTitle(getString(R.string.location_notification_no_gps))
            .setContentText(getString(R.string.location_notification_no_gps_hint))
            .setStyle(NotificationCompat.BigTextStyle().bigText(getString(R.string.location_notification_no_gps_hint)))
            .addAction(0, getString(R.string.location_notification_enable_gps), createEnableLocationIntent())
            .build()
    }

    private fun createLocationPausedNotification(): Notification {
        return getNotificationBuilder()
            .setContentTitle(getString(R.string.location_notification_paused))
            .build()
    }

    private fun createWaitingForLocationNotification(): Notification {
        return getNotificationBuilder()
            .setContentTitle(getString(R.string.location_notification_waiting))
            .build()
    }

    private fun createLocationRunningNotification(): Notification {
        // Relative span from the fix's receipt time to now, at one-second granularity, with the
        // first letter lowered to fit inside the hint sentence; "?" when there is no fix.
        val time = currentLocation?.let {
            val timeAgo = DateUtils.getRelativeTimeSpanString(it.time, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS)
            timeAgo.toString().uncapitalized()
        } ?: "?"
        return getNotificationBuilder()
            .setContentTitle(getString(R.string.location_notification_ready))
            .setContentText(getString(R.string.location_notification_ready_hint, time))
            .addAction(0, getString(R.string.location_notification_stop_gps), createStopLocationIntent())
            .build()
    }

    /**
     * Shared base for every status notification: ongoing, opens the app on tap, and is stamped
     * with the build time. On O and later the channel's LOW importance takes the place of
     * PRIORITY_MAX.
     */
    private fun getNotificationBuilder(): NotificationCompat.Builder {
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentIntent(createAppIntent())
            .setOngoing(true)
            .setPriority(Notification.PRIORITY_MAX)
            .setWhen(System.currentTimeMillis())
    }

    /**
     * Mirrors the launcher's main intent for MainActivity.
     */
    private fun createAppIntent(): PendingIntent {
        val intent = Intent(this, MainActivity::class.java)
        intent.action = Intent.ACTION_MAIN
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        // All activity PendingIntents use request code 0. They stay distinct because their intents
        // differ in action or component.
        return PendingIntent.getActivity(this, 0, intent, intentFlags())
    }

    private fun createGrantPermissionIntent(): PendingIntent {
        // Opens this app's details page in system settings, where location permission can be
        // granted.
        return PendingIntent.getActivity(this, 0, Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)), intentFlags())
    }

    private fun createEnableLocationIntent(): PendingIntent {
        return PendingIntent.getActivity(this, 0, Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), intentFlags())
    }

    /**
     * Targets this service with the stop extra; FLAG_UPDATE_CURRENT keeps the extra on any
     * existing matching PendingIntent.
     */
    private fun createStopLocationIntent(): PendingIntent {
        val intent = Intent(this, LocationService::class.java)
        intent.putExtra(LocationService.EXTRA_STARTED_FROM_NOTIFICATION, true)
        return PendingIntent.getService(this, 0, intent, intentFlags(PendingIntent.FLAG_UPDATE_CURRENT))
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel() {
        val name = getString(R.string.app_name)
        // LOW importance shows the notification without sound.
        val channel = NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW)
        notificationManager.createNotificationChannel(channel)
    }

    @Suppress("DEPRECATION")
    private fun serviceIsRunningInForeground(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (LocationService::class.java.name == service.service.className) {
                if (service.foreground) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * On S and later every PendingIntent must declare mutability. For example, the stop intent
     * gets FLAG_UPDATE_CURRENT or FLAG_IMMUTABLE there, and only FLAG_UPDATE_CURRENT on older
     * versions.
     */
    private fun intentFlags(flags: Int = 0): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags or PendingIntent.FLAG_IMMUTABLE
        } else {
            flags
        }
    }
}
