/*
 * Walks the user through a chain of checks: location permission, then whether location is turned
 * on, then, on Android 13 and later, notification permission. Each check either hands on to the
 * next or starts a permission request, a settings screen or a dialog, and each result callback
 * re-enters the chain at the matching step. The activity sets RESULT_OK only when location ends up
 * both enabled and permitted, whatever happened to notifications. After a denial, a dialog
 * pointing to the app settings appears only for a permanent denial, and only when forced or when
 * the stored gpsWarningNecessary preference asks for it.
 */
package ch.elvinix.florapp.ui.activity.enablelocation

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import ch.elvinix.florapp.R
import ch.elvinix.florapp.data.Preferences
import ch.elvinix.florapp.infrastructure.location.LocationProvider
import ch.elvinix.florapp.ui.common.activity.BaseTransparentActivity
import ch.elvinix.florapp.ui.common.dialog.AlertDialogBuilder

class EnableLocationActivity : BaseTransparentActivity() {

    private var forceCheck: Boolean = false
    private var shouldShowRationale: Boolean = false
    /**
     * Backed by Preferences, so it is read fresh each time and kept across launches.
     */
    private var gpsWarningNecessary: Boolean
        get() = Preferences.instance(this@EnableLocationActivity).gpsWarningNecessary
        set(gpsWarningNecessary) {
            Preferences.instance(this@EnableLocationActivity).gpsWarningNecessary = gpsWarningNecessary
        }

    companion object {

	/**
	 * JvmOverloads also gives Java callers an intent(context) overload with forceCheck false.
	 */
	@JvmStatic
	@JvmOverloads
	fun intent(context: Context, forceCheck: Boolean = false): Intent {
	    return Intent(context, EnableLocationActivity::class.java).apply {
		putExtra("forceCheck", forceCheck)
	    }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
	super.onCreate(savedInstanceState)

	// Uses the same key as intent(); a missing extra counts as false.
	forceCheck = intent.getBooleanExtra("forceCheck", false)

	checkLocationPermission()
    }

    /**
     * Registered as a property initializer, before the activity starts, as the Activity Result API
     * requires; returning from app settings restarts the whole chain from the permission check.
     */
    private val showAppSettingsAction: ActivityResultLauncher<Intent> =
	registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { checkLocationPermission() }

    /**
     * Returning from location settings re-checks only whether location is on, so the enable dialog
     * shows again if it is still off.
     */
    private val showLocationSettingsAction: ActivityResultLauncher<Intent> =
	registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { checkLocationEnabled() }

    private val requestLocationPermissionAction: ActivityResultLauncher<String> =
	registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
	    if (granted) {
		checkLocationEnabled()
	    } else {
		// Rationale false both before the request and after the denial means no prompt could be
		// shown, for example "don't ask again"; a first denial turns the after-value true, so
		// doNotAskShow is false and the activity just finishes.
		val doNotAskShow = !shouldShowRationale && !ActivityCompat.shouldShowRequestPermissionRationale(this@EnableLocationActivity, Manifest.permission.ACCESS_FINE_LOCATION)
		val showAnyway = forceCheck || gpsWarningNecessary

		if (doNotAskShow && showAnyway) {
		    showLocationRationaleDialog()
		} else {
		    // Finishing without setResult leaves the caller with RESULT_CANCELED.
		    finish()
		}
	    }
	}

    private val requestNotificationPermissionAction: ActivityResultLauncher<String> =
	registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
	    if (granted) {
		// Re-running the check now finds the permission granted and reaches finishWithCheck.
		checkNotificationPermission()
	    } else {
		val doNotAskShow = !shouldShowRationale && !ActivityCompat.shouldShowRequestPermissionRationale(this@EnableLocationActivity, Manifest.permission.POST_NOTIFICATIONS)
		val showAnyway = forceCheck || gpsWarningNecessary

		if (doNotAskShow && showAnyway) {
		    showNotificationRationaleDialog()
		} else {
		    // A notification denial does not block; location alone decides the result.
		    finishWithCheck()
		}
	    }
	}

    private fun checkLocationPermission() {
        if (LocationProvider.isPermitted(this)) {
	    checkLocationEnabled()
	} else {
	    requestLocationPermission()
        }
    }

    private fun checkLocationEnabled() {
	if (LocationProvider.isEnabled(this)) {
	    checkNotificationPermission()
	} else {
	    showEnableDialog()
	}
    }

    private fun checkNotificationPermission() {
	// POST_NOTIFICATIONS is a runtime permission only from API 33, so older releases skip straight
	// to the finish.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
	    if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
		requestNotificationPermission()
	    } else {
		finishWithCheck()
	    }
	} else {
	    finishWithCheck()
	}
    }

    private fun finishWithCheck() {
	// Only location is tested here, so notification permission never affects RESULT_OK.
	if (LocationProvider.isEnabledAndPermitted(this)) {
	    setResult(RESULT_OK)
	}

	finish()
    }

    private fun requestLocationPermission() {
	// Captured before launching because a denial changes this value, and the callback compares the
	// before and after values.
	shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this@EnableLocationActivity, Manifest.permission.ACCESS_FINE_LOCATION)

	requestLocationPermissionAction.launch(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    private fun requestNotificationPermission() {
	shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this@EnableLocationActivity, Manifest.permission.POST_NOTIFICATIONS)

	requestNotificationPermissionAction.launch(Manifest.permission.POST_NOTIFICATIONS)
    }

    private fun showLocationRationaleDialog() {
	AlertDialogBuilder(this)
		.setTitle(R.string.enable_location_permission_title)
		.setMessage(R.string.enable_location_permission_text)
		.setPositiveButton(R.string.enable_location_grant) { _ ->
		    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
		    // A package-scheme URI with this app's package name opens this app's details page in
		    // system settings.
		    val uri = Uri.fromParts("package", packageName, null)

		    intent.data = uri

		    showAppSettingsAction.launch(intent)
		}
		.setNegativeButton(R.string.enable_location_continue) { _ ->
		    gpsWarningNecessary = false
		    finish()
		}
		.setCancellable(false)
		.show()
    }

    private fun showNotificationRationaleDialog() {
	AlertDialogBuilder(this)
		.setTitle(R.string.enable_notification_permission_title)
		.setMessage(R.string.enable_notification_permission_text)
		.setPositiveButton(R.string.enable_location_grant) { _ ->
		    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
		    val uri = Uri.fromParts("package", packageName, null)

		    intent.data = uri

		    showAppSettingsAction.launch(intent)
		}
		.setNegativeButton(R.string.enable_notification_permission_continue) { _ ->
		    finishWithCheck()
		}
		.setCancellable(false)
		.show()
    }

    private fun showEnableDialog() {
	AlertDialogBuilder(this)
		.setTitle(R.string.enable_location_disabled_title)
		.setMessage(R.string.enable_location_disabled_text)
		.setPositiveButton(R.string.enable_location_enable) { _ ->
		    showLocationSettingsAction.launch(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
		}
		.setNegativeButton(R.string.enable_location_continue) { _ ->
		    gpsWarningNecessary = false
		    finish()
		}
		.setCancellable(false)
		.show()
    }
}
