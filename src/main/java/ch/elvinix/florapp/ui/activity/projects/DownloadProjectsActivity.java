/*
 * Runs a project download in a background DownloadProjectsService while this activity shows a
 * progress dialog, then saves the downloaded projects and finishes with RESULT_OK. The service is
 * held in a static field so it outlives recreation of the activity. onStart attaches the current
 * listener and onStop detaches it. The saved Status decides whether onStart starts a download,
 * shows the progress dialog again or shows the error again. An unauthorized result opens the login
 * screen and restarts the download after a successful login. An error is shown in a dialog, and
 * closing that dialog finishes the activity.
 */
package ch.elvinix.florapp.ui.activity.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;

import ch.elvinix.florapp.R;
import ch.elvinix.florapp.data.DependencyProvider;
import ch.elvinix.florapp.net.service.DownloadProjectsService;
import ch.elvinix.florapp.net.user.CredentialsProvider;
import ch.elvinix.florapp.ui.common.activity.BaseTransparentActivity;
import ch.elvinix.florapp.ui.common.dialog.ProgressDialogBuilder;
import ch.elvinix.florapp.util.Compat;

public class DownloadProjectsActivity extends BaseTransparentActivity {

    public static Intent getIntent(Context context) {
        return new Intent(context, DownloadProjectsActivity.class);
    }

    /**
     * Kept in the saved state bundle so a recreated activity knows whether a download was already
     * started.
     */
    private enum Status {
        IDLE,
        RUNNING,
        ERROR,
    }

    private Status mStatus = Status.IDLE;
    private String mErrorMessage;
    private AlertDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restoring status and message makes onStart resume the matching screen instead of
        // starting a second download.
        if (savedInstanceState != null) {
            mStatus = Compat.getSerializableValue(savedInstanceState, "status", Status.class);
            mErrorMessage = savedInstanceState.getString("errorMessage");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("status", mStatus);
        outState.putString("errorMessage", mErrorMessage);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A service started before a configuration change keeps running, so it is pointed at this
        // instance's listener to deliver its result here.
        if (sService != null) {
            sService.setListener(mListener);
        }

        // A fresh activity is IDLE and downloads at once. RUNNING and ERROR only rebuild the
        // dialog that onStop dismissed.
        if (mStatus == Status.IDLE) {
            startDownload();
        } else if (mStatus == Status.RUNNING) {
            showProgressDialog();
        } else if (mStatus == Status.ERROR) {
            showErrorDialog();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Dialogs are dropped while the activity is not visible and rebuilt from mStatus in
        // onStart, so no dialog outlives a recreated instance.
        closeDialog();

        // Detaching stops the service from calling into this stopped instance.
        if (sService != null) {
            sService.setListener(null);
        }
    }

    /**
     * Status becomes RUNNING before the service starts, so a recreation during the download shows
     * progress instead of downloading again. This is also the restart path after a successful
     * login.
     */
    private void startDownload() {
        mStatus = Status.RUNNING;
        showProgressDialog();

        CredentialsProvider credentialsProvider = DependencyProvider.credentialsProvider(getApplication());

        // Replaces any earlier service reference with a new run that uses the application-wide
        // credentials.
        sService = new DownloadProjectsService();
        sService.setCredentialsProvider(credentialsProvider);
        sService.setListener(mListener);
        sService.start();
    }

    private void showProgressDialog() {
        // Closing first keeps at most one dialog referenced by mDialog.
        closeDialog();

        mDialog = new ProgressDialogBuilder(this)
                .setTitle(R.string.projects_downloading)
                .show();
    }

    private void showErrorDialog() {
        closeDialog();

        // Cancelling and OK both finish without calling setResult, so the caller receives the
        // default RESULT_CANCELED.
        mDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.projects_download_error_title)
                .setMessage(mErrorMessage)
                .setOnCancelListener(dialog -> finish())
                .setPositiveButton(R.string.ok, (dialog, which) -> finish())
                .create();

        mDialog.show();
    }

    private void closeDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * A successful login starts a whole new download. Any other login result gives up.
     */
    private final ActivityResultLauncher performLogin = registerForActivityResult(result -> {
        if (result.getResultCode() == RESULT_OK) {
            startDownload();
        } else {
            finish();
        }
    });

    private final DownloadProjectsService.Listener mListener = new DownloadProjectsService.Listener() {

        @Override
        public void onFinished(DownloadProjectsService.Status status, String errorMessage) {
            // The work is moved to the UI thread because it touches dialogs and the activity
            // result.
            runOnUiThread(() -> {
                closeDialog();

                if (status == DownloadProjectsService.Status.SUCCESS) {
                    // The projects are read from sService before the reference is cleared at the
                    // end of this runnable.
                    DependencyProvider
                            .domainService(DownloadProjectsActivity.this)
                            .saveProjects(sService.getProjects());

                    setResult(RESULT_OK);
                    finish();

                } else if (status == DownloadProjectsService.Status.UNAUTHORIZED) {
                    // mStatus stays RUNNING here, so the progress dialog returns when this
                    // activity becomes visible again.
                    Intent intent = DependencyProvider.loginActivity(DownloadProjectsActivity.this);
                    performLogin.launch(intent);

                } else if (status == DownloadProjectsService.Status.ERROR) {
                    mStatus = Status.ERROR;
                    mErrorMessage = errorMessage;
                    showErrorDialog();

                } else if (status == DownloadProjectsService.Status.CANCELED) {
                    finish();

                } else {
                    throw new IllegalStateException("Unexpected status " + status);
                }

                // Clearing the static reference ends this run, so onStart and onStop no longer
                // reattach a listener to it.
                sService = null;
            });
        }
    };

    private static DownloadProjectsService sService;
}
