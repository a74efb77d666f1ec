/*
 * Obtains WRITE_EXTERNAL_STORAGE and finishes with RESULT_OK once it is granted, or without a
 * result if it is refused. A State enum, saved across recreation, drives onStart. START launches
 * the system permission request, and SHOW_SETTINGS_DIALOG rebuilds the explanation dialog. In the
 * other states onStart only waits for a launcher result. When a denial comes with no rationale
 * either before or after the request, a dialog offers the app's system settings page, and the
 * permission is checked again when that page returns.
 */
package ch.elvinix.florapp.ui.activity.selectimage;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ch.elvinix.florapp.R;
import ch.elvinix.florapp.ui.common.activity.BaseTransparentActivity;
import ch.elvinix.florapp.util.Compat;

public class EnableStorageActivity extends BaseTransparentActivity {

    public static Intent getIntent(Context context) {
        return new Intent(context, EnableStorageActivity.class);
    }

    private enum State {
        START,
        REQUEST_PERMISSION,
        SHOW_SETTINGS_DIALOG,
        SHOW_LOCATION_SETTINGS,
    }

    private State mState = State.START;
    /**
     * Captured before the request because the rationale answer can differ once the user has
     * responded.
     */
    private boolean mShouldShowRationale;
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Keeping the saved State means a request already in progress is not launched a second
            // time after recreation.
            mState = Compat.getSerializableOrNull(savedInstanceState, "state", State.class);
        } else {
            // If the permission is already granted on first creation, the activity reports success
            // without asking.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("state", mState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (mState == State.START) {
            mShouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // The state advances before launching, so recreation while the system prompt is open
            // does not request again.
            mState = State.REQUEST_PERMISSION;
            requestStoragePermission.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        } else if (mState == State.SHOW_SETTINGS_DIALOG) {
            showSettingsDialog();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The settings dialog is rebuilt in onStart while the state is still SHOW_SETTINGS_DIALOG.
        closeDialog();
    }

    private void showSettingsDialog() {
        mDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.enable_storage_title)
                .setMessage(R.string.enable_storage_text)
                .setPositiveButton(R.string.settings, (dialog, which) -> {
                    // Leaving SHOW_SETTINGS_DIALOG keeps onStart from showing the dialog again
                    // when the settings screen returns.
                    mState = State.SHOW_LOCATION_SETTINGS;
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    showStorageSettings.launch(intent);
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> finish())
                .setCancelable(false)
                .show();
    }

    private final ActivityResultLauncher requestStoragePermission = registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
        if (granted) {
            setResult(RESULT_OK);
            finish();

        } else {
            // If a rationale applied before or after the request, the denial is treated as a plain
            // refusal and the activity finishes. Only when neither applies is the settings dialog
            // offered.
            if (mShouldShowRationale || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                finish();

            } else {
                mState = State.SHOW_SETTINGS_DIALOG;
                showSettingsDialog();
            }
        }
    });

    private final ActivityResultLauncher showStorageSettings = registerForActivityResult(result -> {
        // The settings screen reports nothing useful, so the permission itself is rechecked. The
        // activity finishes either way, with RESULT_OK only when the permission is now granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            setResult(RESULT_OK);
        }
        finish();
    });

    private void closeDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

}
