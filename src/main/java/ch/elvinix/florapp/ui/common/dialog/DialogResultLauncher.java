/*
 * Single-method contract for launching a BaseDialogFragment.
 */
package ch.elvinix.florapp.ui.common.dialog;

public interface DialogResultLauncher {

    void launch(BaseDialogFragment fragment);

}
