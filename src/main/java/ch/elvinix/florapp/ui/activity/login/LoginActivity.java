/*
 * Drives a login flow as dialogs that follow the states of LoginViewModel. A Login state shows a
 * form filled with the given username and password, plus an optional error line. Running shows a
 * progress dialog, Error shows a message, and Done sets the result and finishes. Each state closes
 * the current dialog and builds a new one, with no tracking of which kind is open. Cancelling any
 * dialog, pressing Cancel, or confirming the error dialog all finish with RESULT_CANCELED.
 */
package ch.elvinix.florapp.ui.activity.login;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import ch.elvinix.florapp.R;
import ch.elvinix.florapp.ui.common.activity.BaseTransparentActivity;
import ch.elvinix.florapp.ui.common.dialog.ProgressDialogBuilder;
import ch.elvinix.florapp.util.extension.ActivityKt;

public class LoginActivity extends BaseTransparentActivity {
    private LoginViewModel mModel;
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mModel = getViewModel(LoginViewModel.class, (c) ->
                new LoginViewModel(getApplication()));
        mModel.getState().observe(this, state -> handleState(state));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeDialog();
    }

    private void handleState(LoginViewModel.State state) {
        if (state instanceof LoginViewModel.State.Login) {
            showLoginDialog(((LoginViewModel.State.Login) state).getUsername(),
                    ((LoginViewModel.State.Login) state).getPassword(),
                    ((LoginViewModel.State.Login) state).getError());
        } else if (state instanceof LoginViewModel.State.Running) {
            showProgressDialog();
        } else if (state instanceof LoginViewModel.State.Error) {
            showErrorDialog(((LoginViewModel.State.Error) state).getErrorMessage());
        } else if (state instanceof LoginViewModel.State.Done) {
            // Only a successful Done returns RESULT_OK.
            setResult(((LoginViewModel.State.Done) state).getSuccess() ? RESULT_OK : RESULT_CANCELED);
            finish();
        }
    }

    /**
     * The form is rebuilt for each Login state. It is filled from the values the state carries, so
     * earlier input shows again.
     */
    private void showLoginDialog(@Nullable String username, @Nullable String password, boolean showError) {
        closeDialog();

        // The layout is inflated with AppTheme applied, not with this activity's own theme.
        final View view = View.inflate(new ContextThemeWrapper(this, R.style.AppTheme), R.layout.login, null);
        final EditText usernameView = view.findViewById(R.id.username);
        final EditText passwordView = view.findViewById(R.id.password);
        final TextView errorView = view.findViewById(R.id.error);

        final TextView noAccountView = view.findViewById(R.id.no_account);
        // Opens the link held in the login_register string in a browser.
        noAccountView.setOnClickListener(v -> ActivityKt.openUrlInBrowser(this, getString(R.string.login_register)));

        usernameView.setText(username);
        passwordView.setText(password);
        errorView.setVisibility(showError ? View.VISIBLE : View.GONE);

        mDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.login_title)
                .setView(view)
                .setOnCancelListener(dialog -> {
                    setResult(RESULT_CANCELED);
                    finish();
                })
                .setPositiveButton(R.string.login_login, (dialog, which) ->
                    mModel.login(usernameView.getText().toString(), passwordView.getText().toString()))
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    mModel.cancel();
                    setResult(RESULT_CANCELED);
                    finish();
                })
                .create();
        mDialog.show();
    }

    private void showProgressDialog() {
        closeDialog();
        mDialog = new ProgressDialogBuilder(this)
                .setTitle(R.string.login_progress)
                .show();
    }

    /**
     * The message may be null, in which case only the title is shown. Both exits finish the
     * activity, so an error ends the login instead of returning to the form.
     */
    private void showErrorDialog(@Nullable String errorMessage) {
        closeDialog();

        mDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.login_error_title)
                .setMessage(errorMessage)
                .setOnCancelListener(dialog -> {
                    setResult(RESULT_CANCELED);
                    finish();
                })
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    setResult(RESULT_CANCELED);
                    finish();
                })
                .create();
        mDialog.show();
    }

    /**
     * dismiss does not fire the cancel listeners set above, so replacing a dialog here never
     * finishes the activity.
     */
    private void closeDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
