/*
 * Single-method callback that is handed a DialogResult.
 */
package ch.elvinix.florapp.ui.common.dialog;

public interface DialogResultCallback {

    void onDialogResult(DialogResult dialogResult);

}
