package ch.elvinix.florapp

import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.startup.AppInitializer
import androidx.work.impl.WorkManagerImpl
import ch.elvinix.florapp.data.DependencyProvider
import ch.elvinix.florapp.data.Preferences
import ch.elvinix.florapp.infrastructure.location.LocationProvider
import ch.elvinix.florapp.infrastructure.location.LocationStatus
import ch.elvinix.florapp.infrastructure.tracking.EventTracker
import com.google.firebase.FirebaseApp
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.time.Duration

/** Runs the app as Android would, from its manifest, with the stand-in server up before the Application starts. */
@RunWith(AppTestRunner::class)
abstract class AppTest {
    /** The services created below, held for the test as Android holds a bound service. */
    private val services = mutableListOf<Service>()

    /** Robolectric creates no service that the app binds; Android would: this creates the app's own, once bound. */
    @Before
    fun bindServices() {
        val app = RuntimeEnvironment.getApplication()
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_SERVICES).services.orEmpty()
            .filter { it.name.startsWith(app.packageName) }
            .forEach {
                val component = ComponentName(app, it.name)
                val intent = Intent().setComponent(component)
                @Suppress("UNCHECKED_CAST")
                val service = Robolectric.buildService(Class.forName(it.name) as Class<Service>, intent).create().get()
                services.add(service)
                service.onBind(intent)?.let { binder ->
                    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, binder)
                }
            }
    }

    /** The stand-in server forgets what earlier tests sent it, their sessions and its mission versions. */
    @Before
    fun resetServer() {
        StubServer.call("/stub/reset", "POST")
    }

    /**
     * Each test starts the app as a new process would, in the same JVM: forget the statics that hold the last test's
     * Application, database and libraries' set-up, as the end of a process would.
     */
    @After
    fun endProcess() {
        DependencyProvider::class.java.declaredFields.filter { !Modifier.isFinal(it.modifiers) }.forEach { forget(it) }
        forget(Preferences::class.java.getDeclaredField("instance"))
        forget(EventTracker::class.java.getDeclaredField("initialized"))
        forget(LocationProvider::class.java.getDeclaredField("broadcastReceiver"))
        forget(LocationProvider::class.java.getDeclaredField("currentLocation"))
        LocationProvider::class.java.getDeclaredField("status").apply { isAccessible = true }.set(null, LocationStatus.IDLE)
        forget(WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance"))
        forget(WorkManagerImpl::class.java.getDeclaredField("sDelegatedInstance"))
        forget(AppInitializer::class.java.getDeclaredField("sInstance"))
        forget(LocalBroadcastManager::class.java.getDeclaredField("mInstance"))
        forget(ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance"))
        FirebaseApp.clearInstancesForTest()
    }

    private fun forget(field: Field) {
        field.isAccessible = true
        field.set(null, if (field.type == Boolean::class.javaPrimitiveType) false else null)
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            StubServer.url
        }

        /** Runs what the main thread has been given, as the app's own looper would. */
        fun idle() = shadowOf(Looper.getMainLooper()).idle()

        /**
         * Waits until [condition] gives true, or a value other than null, and returns what it gave; the app's
         * background threads are real threads. Before each look the main looper runs for [stepMillis] of its clock
         * (a frame's time unless told; with 0 it runs only what is due, as [idle] does, and its clock stands still),
         * and between looks the test sleeps [sleepMillis]. How fast the looper's clock runs against the real time of
         * those threads is the caller's: its tests were written for that pace. Fails after [timeoutMillis], naming
         * [what] and the message of a dialog on screen, if one is shown.
         */
        fun <T : Any> waitFor(
            what: String, timeoutMillis: Long = 30_000, stepMillis: Long = 16, sleepMillis: Long = 10, condition: () -> T?,
        ): T {
            val end = System.currentTimeMillis() + timeoutMillis
            while (true) {
                if (stepMillis == 0L) idle() else shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis))
                condition()?.takeUnless { it == false }?.let { return it }
                if (System.currentTimeMillis() > end) {
                    val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
                    fail("timed out waiting for $what" +
                        (dialog?.findViewById<TextView>(R.id.message)?.let { "; the dialog on screen says: ${it.text}" } ?: ""))
                }
                Thread.sleep(sleepMillis)
            }
        }

        /**
         * Waits for the master data, which the app starts loading on background threads when it starts; the
         * looper's clock stands still meanwhile, as the load does not need it.
         */
        fun awaitMasterData() {
            waitFor("master data", stepMillis = 0) { DependencyProvider.isMasterDataLoaded(RuntimeEnvironment.getApplication()) }
        }

        /** Lets the main looper run for a few seconds of its clock, while the app's threads do their work. */
        fun settle() {
            repeat(30) {
                Thread.sleep(10)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            }
        }
    }
}
