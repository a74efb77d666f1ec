/*
 * Connects callers to a bound LocationService and relays its location and status broadcasts to
 * them. Each instance binds when started, either through its lifecycle's onStart or right away
 * when no lifecycle is given, and unbinds on onStop or close. Calls to start and stop are queued
 * until the binding completes, then run in order on the service. One shared receiver, registered
 * on the first connection, stores the latest location and status in the companion object and
 * forwards them to every registered provider whose lifecycle is absent or at least STARTED.
 */
package ch.elvinix.florapp.infrastructure.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.IBinder
import android.os.Parcelable
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import ch.elvinix.florapp.domain.LocationProvider as ILocationProvider
import java.io.Closeable

class LocationProvider(
    private val context: Context,
    private val lifecycle: Lifecycle?
) : ILocationProvider, DefaultLifecycleObserver, Closeable {

    private var service: LocationService? = null

    /**
     * Blocks waiting for the service connection; they are run and cleared in onServiceConnected.
     */
    private val bindCodeBlocks = arrayListOf<LocationService.() -> Unit>()

    private var onLocation: ((Location) -> Unit)? = null

    override fun setOnLocation(onLocation: ((Location) -> Unit)?) {
        this.onLocation = onLocation
    }

    var onStatusChange: ((LocationStatus) -> Unit)? = null

    /**
     * Reads the status shared by all instances, so for example WAITING gives true and IDLE gives
     * false.
     */
    val running: Boolean
        get() = status.let {
            it === LocationStatus.RUNNING || it === LocationStatus.WAITING
        }

    constructor(context: Context) : this(context, null)

    private val serviceConnection: ServiceConnection = object : ServiceConnection {

        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder?) {
            // The cast throws if the binder is null or not a LocalBinder.
            val binder = iBinder as LocationService.LocalBinder
            service = binder.service
            for (codeBlock in bindCodeBlocks) {
                codeBlock(binder.service)
            }
            bindCodeBlocks.clear()
            // The receiver lives in the companion, so only the first connection of any instance
            // registers it.
            if (broadcastReceiver == null) {
                val receiver = ServiceBroadcastReceiver()
                LocalBroadcastManager.getInstance(context).registerReceiver(
                    receiver,
                    IntentFilter(LocationService.ACTION_BROADCAST)
                )
                broadcastReceiver = receiver
            }
        }

        // After a disconnect, start and stop calls are queued again until the service reconnects.
        override fun onServiceDisconnected(name: ComponentName) {
            service = null
        }

    }

    /**
     * With a lifecycle, binding follows its start and stop events; without one, the service is
     * bound now and the caller ends it with close.
     */
    init {
        if (lifecycle != null) {
            lifecycle!!.addObserver(this)
        } else {
            onStart()
        }
    }

    override fun close() {
        onStop()
    }

    override fun start() {
        executeOnReady {
            startLocationTracking()
        }
    }

    override fun stop() {
        executeOnReady {
            stopLocationTracking()
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        onStart()
    }

    override fun onStop(owner: LifecycleOwner) {
        onStop()
    }

    private fun onStart() {
        providers.add(this)
        val serviceIntent = Intent(context, LocationService::class.java)
        context.bindService(
            serviceIntent,
            serviceConnection,
            Context.BIND_AUTO_CREATE
        )
    }

    private fun onStop() {
        // Unbinding only happens for a registered instance, so a second close or stop does
        // nothing.
        if (providers.remove(this)) {
            context.unbindService(serviceConnection)
            service = null
        }
    }

    private fun executeOnReady(codeBlock: LocationService.() -> Unit) {
        if (service != null) {
            codeBlock(service!!)
        } else {
            bindCodeBlocks.add(codeBlock)
        }
    }

    private class ServiceBroadcastReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // API 33 and later use the typed extra lookup; earlier versions read the extra untyped
            // and cast it, yielding null for other types.
            @SuppressLint("UnsafeIntentLaunch")
            val locationData: Location? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra(LocationService.EXTRA_LOCATION, Location::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra<Parcelable>(LocationService.EXTRA_LOCATION) as? Location
            }
            if (locationData != null) {
                currentLocation = locationData
                for (provider in providers) {
                    // Providers whose lifecycle is below STARTED are skipped for this update, not
                    // queued.
                    if (provider.lifecycle == null
                        || provider.lifecycle!!.currentState.isAtLeast(Lifecycle.State.STARTED)
                    ) {
                        provider.onLocation?.invoke(locationData)
                    }
                }
            }
            @SuppressLint("UnsafeIntentLaunch")
            val extraStatus: LocationStatus? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra(LocationService.EXTRA_STATUS, LocationStatus::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getSerializableExtra(LocationService.EXTRA_STATUS) as? LocationStatus
            }
            // Location and status are read independently, so one broadcast may carry either or
            // both.
            if (extraStatus != null) {
                status = extraStatus
                for (provider in providers) {
                    if (provider.lifecycle == null
                        || provider.lifecycle!!.currentState.isAtLeast(Lifecycle.State.STARTED)
                    ) {
                        provider.onStatusChange?.invoke(extraStatus)
                    }
                }
            }
        }

    }

    companion object {

        private var status = LocationStatus.IDLE

        private var currentLocation: Location? = null

        private var broadcastReceiver: ServiceBroadcastReceiver? = null

        fun isEnabledAndPermitted(context: Context): Boolean = isEnabled(context) && isPermitted(context)

        /**
         * Only fine location permission is checked.
         */
        fun isPermitted(context: Context): Boolean =
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED

        /**
         * Only the GPS provider is checked, so network-only location reports as disabled.
         */
        fun isEnabled(context: Context): Boolean {
            val locationManager =
                context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        }

        /**
         * Every bound instance, added in onStart and removed in onStop; the receiver iterates it
         * for each broadcast.
         */
        private var providers = arrayListOf<LocationProvider>()
    }

}
