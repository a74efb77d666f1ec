/*
 * Holds a dialog's result code together with its optional data Bundle.
 */
package ch.elvinix.florapp.ui.common.dialog

import android.os.Bundle

class DialogResult(val code: Int, val data: Bundle?)
