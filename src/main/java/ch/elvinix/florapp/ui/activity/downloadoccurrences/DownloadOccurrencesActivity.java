/*
 * Runs the occurrences download as a series of dialogs driven by the states of
 * DownloadOccurrencesViewModel. handleState maps each observed state to one dialog and keeps at
 * most one dialog open in mDialog. mVisibleDialog records which kind that dialog is, so a repeated
 * state of the same kind reuses it instead of rebuilding it. Buttons in the question and download
 * dialogs call back into the model, which publishes the next state. A Done state sets the activity
 * result and finishes, and closing the error dialog finishes with RESULT_ERROR. The launch flag
 * for the later hint changes the question text, its negative button and the result code when the
 * download is declined.
 */
package ch.elvinix.florapp.ui.activity.downloadoccurrences;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.SpannedString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import ch.elvinix.florapp.R;
import ch.elvinix.florapp.ui.activity.downloadoccurrences.DownloadOccurrencesViewModel.State;
import ch.elvinix.florapp.ui.common.activity.BaseTransparentActivity;
import ch.elvinix.florapp.ui.common.dialog.ProgressDialogBuilder;
import ch.elvinix.florapp.ui.common.dialog.ProgressDialogBuilderKt;
import ch.elvinix.florapp.util.SpannableBuilder;
import ch.elvinix.florapp.util.Util;

public class DownloadOccurrencesActivity extends BaseTransparentActivity {
    /**
     * Custom result codes for the caller: RESULT_LATER when the download is declined with the
     * later hint shown, and RESULT_ERROR when the error dialog closes. The values 1 and 2 do not
     * clash with the platform's RESULT_OK (-1) or RESULT_CANCELED (0).
     */
    private static final int RESULT_LATER = 1;
    private static final int RESULT_ERROR = 2;

    /**
     * The "laterHint" extra key must match the one read in onCreate, where a missing extra falls
     * back to false.
     */
    public static Intent getIntent(Context context, boolean withLaterHint) {
        final Intent intent = new Intent(context, DownloadOccurrencesActivity.class);
        intent.putExtra("laterHint", withLaterHint);
        return intent;
    }

    /**
     * Holds the delayed get-size dialog. closeDialog removes its pending callbacks, so a dialog
     * that has not appeared yet never shows after a later state or after destroy.
     */
    private final Handler mGetSizeHandler = new Handler(Looper.getMainLooper());

    private DownloadOccurrencesViewModel mModel;

    private AlertDialog mDialog;
    private boolean mWithLaterHint;

    private enum VisibleDialog {
        GET_SIZE,
        QUESTION,
        DOWNLOAD,
        ERROR,
    }

    /**
     * Null until the first dialog is set up. closeDialog leaves it unchanged, so it keeps the last
     * kind until another show method sets it.
     */
    private VisibleDialog mVisibleDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWithLaterHint = getIntent().getBooleanExtra("laterHint", false);
        mModel = getViewModel(DownloadOccurrencesViewModel.class,
                (c) -> new DownloadOccurrencesViewModel(getApplication()));
        // The cast is needed because getState returns a raw LiveData.
        mModel.getState().observe(this, state -> handleState((State) state));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeDialog();
    }

    /**
     * For Done, the result is RESULT_OK on success. Otherwise it is RESULT_LATER with the hint or
     * RESULT_CANCELED without it. For example, declining with the hint gives Done with success
     * false, which becomes RESULT_LATER.
     */
    private void handleState(State state) {
        if (state instanceof State.GetSize) {
            showGetSizeDialog();
        } else if (state instanceof State.Question) {
            showQuestionDialog(((State.Question) state).fileSize, ((State.Question) state).downloadSize);
        } else if (state instanceof State.Download) {
            showDownloadDialog(((State.Download) state).percent);
        } else if (state instanceof State.Error) {
            showErrorDialog(((State.Error) state).errorMessage);
        } else if (state instanceof State.Done) {
            setResult(((State.Done) state).success ? RESULT_OK :
                    mWithLaterHint ? RESULT_LATER : RESULT_CANCELED);
            finish();
        }
    }

    private void showGetSizeDialog() {
        if (mVisibleDialog != VisibleDialog.GET_SIZE) {
            closeDialog();
            // The progress dialog appears only after 100 ms. If the size answer arrives sooner,
            // the next state's closeDialog removes this callback and no progress dialog is shown
            // at all. mVisibleDialog is set only when the callback runs.
            mGetSizeHandler.postDelayed(() -> {
                mVisibleDialog = VisibleDialog.GET_SIZE;
                mDialog = new ProgressDialogBuilder(this)
                        .setTitle(R.string.download_occurrences_get_size)
                        .show();
            }, 100);
        }
    }

    private void showQuestionDialog(int fileSize, int downloadSize) {
        if (mVisibleDialog != VisibleDialog.QUESTION) {
            closeDialog();
            // The {fileSize} and {downloadSize} placeholders in the string resource are replaced
            // by the formatted sizes and highlighted.
            final SpannableBuilder spannableBuilder =
                    new SpannableBuilder(getString(R.string.download_occurrences_question_text))
                    .replace("{fileSize}", Util.formatSize(fileSize),
                            new SpannableBuilder.Highlight(this))
                    .replace("{downloadSize}", Util.formatSize(downloadSize),
                            new SpannableBuilder.Highlight(this));
            if (mWithLaterHint) {
                spannableBuilder.append("\n\n");
                spannableBuilder.append(getString(R.string.download_occurrences_later_text));
            }
            int negative = mWithLaterHint ? R.string.download_occurrences_later : R.string.cancel;
            // The negative button and cancelling with back or an outside touch both send
            // continueAfterQuestion(false), so every way out of this dialog except Download ends
            // the flow.
            mDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.download_occurrences_question_title)
                    .setMessage(spannableBuilder.getSpannable())
                    .setPositiveButton(R.string.download_occurrences_question_download,
                            (dialog, which) -> mModel.continueAfterQuestion(true))
                    .setNegativeButton(negative,
                            (dialog, which) -> mModel.continueAfterQuestion(false))
                    .setOnCancelListener(dialog -> mModel.continueAfterQuestion(false))
                    .create();
            mDialog.show();
            mVisibleDialog = VisibleDialog.QUESTION;
        }
    }

    /**
     * Progress arrives as repeated Download states. Only the first one builds the dialog, and
     * every call, including the first, updates the bar with the current percent.
     */
    private void showDownloadDialog(int percent) {
        if (mVisibleDialog != VisibleDialog.DOWNLOAD) {
            closeDialog();
            mVisibleDialog = VisibleDialog.DOWNLOAD;

            mDialog = new ProgressDialogBuilder(this)
                    .setTitle(R.string.download_occurrences_downloading)
                    .setDeterminate(true)
                    .setOnCancelListener(dialog -> {
                        // Cancelling the progress dialog stops the model's request. The model then
                        // publishes Done without success. The null return meets the builder's
                        // listener type, which expects a return value.
                        mModel.cancel();
                        return null;
                    })
                    .show();
        }
        ProgressDialogBuilderKt.setProgress(mDialog, percent);
    }

    private void showErrorDialog(@Nullable String errorMessage) {
        if (mVisibleDialog != VisibleDialog.ERROR) {
            closeDialog();
            // When errorMessage is non-null, it is appended after a blank line. The three spans
            // start at the end of the base text, so only the appended part (with its line breaks)
            // is italic, emphasized in color and shown at 70% size. For example, a 15-character
            // base message gives spans from 15 to the end.
            SpannedString fullMessage = new SpannedString(getString(R.string.download_occurrences_error));
            if (errorMessage != null) {
                SpannableStringBuilder append = new SpannableStringBuilder(fullMessage + "\n\n" + errorMessage);
                append.setSpan(
                        new StyleSpan(Typeface.ITALIC),
                        fullMessage.length(), append.length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                );
                @ColorInt int emphasizedColor = ResourcesCompat.getColor(getResources(), R.color.emphasized, null);
                append.setSpan(
                        new ForegroundColorSpan(emphasizedColor),
                        fullMessage.length(), append.length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                );
                append.setSpan(
                        new RelativeSizeSpan(0.7f),
                        fullMessage.length(), append.length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                );
                fullMessage = SpannedString.valueOf(append);
            }

            mDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.error)
                    .setMessage(fullMessage)
                    .setPositiveButton(R.string.ok, null)
                    .setOnDismissListener(dialog -> {
                        setResult(RESULT_ERROR);
                        finish();
                    })
                    .create();
            mDialog.show();
            mVisibleDialog = VisibleDialog.ERROR;
        }
    }

    private void closeDialog() {
        // Drops any pending get-size dialog before the current one is dismissed.
        mGetSizeHandler.removeCallbacksAndMessages(null);
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
