/*
 * Wraps platform calls whose signatures differ between Android versions in static functions that
 * Java can call. The version is handled either by the AndroidX IntentCompat and BundleCompat
 * helpers or by checking SDK_INT directly. The Value variants build on the OrNull variants and
 * turn a missing entry into an IllegalArgumentException that names the key.
 */
package ch.elvinix.florapp.util

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.core.content.IntentCompat
import androidx.core.os.BundleCompat
import java.io.Serializable

/**
 * Calls whose platform API changed with the Android version, in one place.
 */
object Compat {
    /**
     * Returns null when the extra is absent.
     */
    @JvmStatic
    fun <T : Serializable> getSerializableOrNull(intent: Intent, key: String, clazz: Class<T>): T? =
        IntentCompat.getSerializableExtra(intent, key, clazz)

    @JvmStatic
    fun <T : Serializable> getSerializableOrNull(bundle: Bundle, key: String, clazz: Class<T>): T? =
        BundleCompat.getSerializable(bundle, key, clazz)

    /**
     * Like getSerializableOrNull, but a missing value throws.
     */
    @JvmStatic
    fun <T : Serializable> getSerializableValue(intent: Intent, key: String, clazz: Class<T>): T =
        getSerializableOrNull(intent, key, clazz) ?: throw IllegalArgumentException("Extra '$key' missing")

    @JvmStatic
    fun <T : Serializable> getSerializableValue(bundle: Bundle, key: String, clazz: Class<T>): T =
        getSerializableOrNull(bundle, key, clazz) ?: throw IllegalArgumentException("Value '$key' missing")

    /**
     * The deprecated call is made on every version.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun overridePendingTransition(activity: Activity, enterAnim: Int, exitAnim: Int) {
        activity.overridePendingTransition(enterAnim, exitAnim)
    }

    /**
     * Throws NameNotFoundException for an unknown package.
     */
    @JvmStatic
    @Throws(PackageManager.NameNotFoundException::class)
    fun getApplicationInfo(packageManager: PackageManager, packageName: String, flags: Int): ApplicationInfo =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the int flags are widened to a long and wrapped in ApplicationInfoFlags;
            // older versions take the int directly.
            packageManager.getApplicationInfo(packageName, PackageManager.ApplicationInfoFlags.of(flags.toLong()))
        } else {
            @Suppress("DEPRECATION")
            packageManager.getApplicationInfo(packageName, flags)
        }
}
