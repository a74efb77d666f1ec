/*
 * Lets the user take a camera photo or pick a gallery image, and returns it to the caller as a
 * File plus a source code, read back through getFile and getSource. On API 29 and lower, onStart
 * first runs EnableStorageActivity and shows the choice dialog only after that returns RESULT_OK;
 * newer versions show the dialog directly. The camera path writes into a new file whose path is
 * kept in saved state until the capture result arrives. The gallery path copies the picked content
 * into a fixed cache file. A refusal, a missing handler app or a failure finishes without
 * RESULT_OK.
 */
package ch.elvinix.florapp.ui.activity.selectimage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;

import ch.elvinix.florapp.R;
import ch.elvinix.florapp.ui.common.activity.BaseTransparentActivity;
import ch.elvinix.florapp.util.Compat;
import ch.elvinix.florapp.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kotlin.io.ByteStreamsKt;

public class SelectImageActivity extends BaseTransparentActivity {
    private static final String TAG = SelectImageActivity.class.getSimpleName();

    public static Intent getIntent(Context context) {
        return new Intent(context, SelectImageActivity.class);
    }

    /**
     * Meant for the result intent of a RESULT_OK finish, which carries the chosen or captured
     * image file.
     */
    public static File getFile(Intent intent) {
        return Compat.getSerializableValue(intent, "file", File.class);
    }

    /**
     * Gives 1 for camera, 2 for gallery, or 0 when the extra is absent.
     */
    public static int getSource(Intent intent) {
        return intent.getIntExtra("source", 0);
    }

    private Dialog mDialog;
    /**
     * Target file of a camera capture. It is saved across recreation because takePicture reports
     * this field, not data from the camera's result intent.
     */
    private File mFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mFile = Compat.getSerializableOrNull(savedInstanceState, "file", File.class);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("file", mFile);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (Build.VERSION.SDK_INT <= 29) {
            // up to API 29 the storage permission is requested by a helper activity first
            Intent intent = EnableStorageActivity.getIntent(this);
            requestStoragePermission.launch(intent);
        } else {
            displaySelectionDialog();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @SuppressLint("WrongConstant")
    private void displaySelectionDialog() {
        // A dialog that is already showing is kept, so repeated calls do not stack dialogs.
        if (mDialog != null) {
            return;
        }

        // image sources, also returned as "source": 1 = camera, 2 = gallery
        int[] ids = new int[]{
            1,
            2,
        };
        CharSequence[] entries = {
            getString(R.string.select_image_camera),
            getString(R.string.select_image_gallery),
        };

        mDialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme)
            .setTitle(R.string.select_image_title)
            .setItems(entries, (dialog, which) -> {
                // which is the tapped row; ids maps it to a source code. For example, tapping the
                // first row gives ids[0] == 1, the camera.
                if (ids[which] == 1) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The file is stored before launching so the capture result can report it. A
                    // null file or URI finishes at once without a result.
                    mFile = Util.getNewImageFile();

                    if (mFile == null) {
                        finish();
                        return;
                    }

                    Uri uri = Util.getImageUriFromFile(this, mFile);

                    if (uri == null) {
                        finish();
                        return;
                    }

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    // Without this grant, the camera app could not write to the content URI passed
                    // in EXTRA_OUTPUT.
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // A null resolve means no app handles the intent. Launching it anyway would
                    // throw ActivityNotFoundException, so the activity finishes instead.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        takePicture.launch(intent);
                    } else {
                        finish();
                    }

                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Clearing the camera file keeps a stale path out of saved state on the
                    // gallery path.
                    mFile = null;
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        pickPhoto.launch(intent);
                    } else {
                        finish();
                    }
                }
            })
            .setOnCancelListener(dialog -> finish())
            .create();

        mDialog.show();
    }

    private final ActivityResultLauncher requestStoragePermission = registerForActivityResult(result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            displaySelectionDialog();
        } else {
            finish();
        }
    });

    /**
     * Only RESULT_OK returns the file the camera wrote. Any other code finishes with the caller's
     * default cancel.
     */
    private final ActivityResultLauncher takePicture = registerForActivityResult(result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra("file", mFile);
            intent.putExtra("source", 1);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    });

    private final ActivityResultLauncher pickPhoto = registerForActivityResult(result -> {
        // A missing data intent or URI falls through to finish without a result.
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            Uri uri = result.getData().getData();

            if (uri != null) {
                // copy the picked image into a temporary file in the cache directory
                try {
                    File cacheDir = getCacheDir();
                    // The cache file has a fixed name, so each gallery pick overwrites the
                    // previous copy.
                    File file = new File(cacheDir, "gallery_image.jpg");

                    try (InputStream is = getContentResolver().openInputStream(uri)) {
                        if (is != null) {
                            try (OutputStream os = new FileOutputStream(file)) {
                                // Streams the content in 8 KiB chunks, so the whole image is never
                                // held in memory.
                                ByteStreamsKt.copyTo(is, os, 8 * 1024);

                                Intent intent = new Intent();
                                intent.putExtra("file", file);
                                intent.putExtra("source", 2);
                                // The result is set only after copyTo returns, so an exception
                                // during the copy leaves no OK result.
                                setResult(Activity.RESULT_OK, intent);
                            }
                        }
                    }

                } catch (IOException e) {
                    // Open or copy failures are logged, and the activity then finishes without a
                    // result.
                    Log.w(TAG, "Cannot create temporary image file", e);
                }
            }
        }
        finish();
    });
}
