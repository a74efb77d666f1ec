package ch.elvinix.florapp

import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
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
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Field
import java.lang.reflect.Modifier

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
    }
}
