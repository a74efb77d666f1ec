/*
 * Performs the occurrences download in two background steps and reports each step as a State
 * through LiveData. The constructor publishes GetSize and starts a thread that asks for the sizes,
 * then posts Question or Error. continueAfterQuestion either starts the download thread or
 * publishes Done without success. The download thread posts Download percentages, copies the
 * temporary file over the occurrences file, and posts Done with success or Error. mRequest holds
 * the last request started, so cancel can reach it from the main thread. It is volatile because
 * the worker threads write it.
 */
package ch.elvinix.florapp.ui.activity.downloadoccurrences;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import ch.elvinix.florapp.data.DependencyProvider;
import ch.elvinix.florapp.net.request.DownloadOccurrencesFileRequest;
import ch.elvinix.florapp.util.Cancellable;

import java.io.File;

import kotlin.Unit;
import kotlin.io.FilesKt;

public class DownloadOccurrencesViewModel extends AndroidViewModel {
    private final static String TAG = DownloadOccurrencesViewModel.class.getSimpleName();
    /**
     * setValue is used from the main-thread callers (constructor, cancel, continueAfterQuestion)
     * and postValue from the worker threads.
     */
    private final MutableLiveData mState = new MutableLiveData();
    private volatile Cancellable mRequest;

    public DownloadOccurrencesViewModel(Application application) {
        super(application);
        mState.setValue(new State.GetSize());
        getSize();
    }

    public LiveData getState() {
        return mState;
    }

    /**
     * Cancels the last stored request and publishes Done with success left false. It does nothing
     * when no request has been stored.
     */
    public void cancel() {
        if (mRequest != null) {
            mRequest.cancel();
            mRequest = null;
            mState.setValue(new State.Done());
        }
    }

    public void continueAfterQuestion(boolean download) {
        if (download) {
            downloadOccurrences();
        } else {
            mState.setValue(new State.Done());
        }
    }

    private void getSize() {
        new Thread(() -> {
            DownloadOccurrencesFileRequest request = new DownloadOccurrencesFileRequest();
            mRequest = request;
            try {
                // Any exception becomes an Error state. Its message comes from getLocalizedMessage
                // and may be null, which the activity handles.
                DownloadOccurrencesFileRequest.SizeInfo sizeInfo = request.executeForSize();
                State.Question question = new State.Question();
                question.fileSize = sizeInfo.getFileSize();
                question.downloadSize = sizeInfo.getDownloadSize();
                mState.postValue(question);
            } catch (Exception e) {
                State.Error error = new State.Error();
                error.errorMessage = e.getLocalizedMessage();
                mState.postValue(error);
            }
        }).start();
    }

    private void downloadOccurrences() {
        new Thread(() -> {
            DownloadOccurrencesFileRequest request = new DownloadOccurrencesFileRequest();
            mRequest = request;
            File downloadFile = null;
            try {
                // The download goes to a temporary file first. The destination is overwritten only
                // after execute returns without throwing, by a copy with overwrite on and an 8 KiB
                // buffer.
                downloadFile = File.createTempFile("occurrences-download", ".tmp");
                // Each progress value is posted as a new Download state. postValue can merge
                // updates that arrive before the main thread runs, so some percentages may be
                // skipped. Unit.INSTANCE is returned for the Kotlin function type.
                request.execute(downloadFile, integer -> {
                    State.Download download = new State.Download();
                    download.percent = integer;
                    mState.postValue(download);
                    return Unit.INSTANCE;
                });
                File destination = DependencyProvider.occurrencesProvider(getApplication()).getFile();
                FilesKt.copyTo(downloadFile, destination, true, 8 * 1024);
                State.Done state = new State.Done();
                state.success = true;
                mState.postValue(state);
            } catch (Exception e) {
                State.Error error = new State.Error();
                error.errorMessage = e.getLocalizedMessage();
                mState.postValue(error);
            } finally {
                // The temporary file is removed on both success and failure. A failed delete is
                // only logged.
                if (downloadFile != null && !downloadFile.delete()) {
                    Log.e(TAG, "Cannot delete temporary file " + downloadFile);
                }
            }
        }).start();
    }

    /**
     * The subtypes carry public mutable fields that are filled after construction. Done.success
     * defaults to false, so a plain new Done() means no success.
     */
    public static abstract class State {
        public static class GetSize extends State {
        }

        public static class Question extends State {
            public int fileSize;
            public int downloadSize;
        }

        public static class Download extends State {
            public int percent;
        }

        public static class Error extends State {
            public String errorMessage;
        }

        public static class Done extends State {
            public boolean success;
        }
    }
}
