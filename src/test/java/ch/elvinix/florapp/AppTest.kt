package ch.elvinix.florapp

import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the app as Android would, from its manifest, with the stand-in server up before the Application starts. */
@RunWith(AppTestRunner::class)
abstract class AppTest {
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
                service.onBind(intent)?.let { binder ->
                    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, binder)
                }
            }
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
