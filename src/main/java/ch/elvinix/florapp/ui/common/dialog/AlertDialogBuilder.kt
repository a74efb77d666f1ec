/*
 * Wraps AlertDialog.Builder in a fluent API whose callbacks receive the AlertDialog itself, using
 * app layouts for the title and message. Plain setters forward straight to the platform builder,
 * while the keyboard and link flags and the no-dismiss listeners are only stored and take effect
 * in create. create builds the dialog, sets its soft-input mode and installs a show listener that
 * enables links and replaces button and list click handlers, because those views are reachable
 * only once the dialog is shown. show is create followed by show.
 */
package ch.elvinix.florapp.ui.common.dialog

import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ListAdapter
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import ch.elvinix.florapp.R

class AlertDialogBuilder(private val context: Context) {

    private val builder = AlertDialog.Builder(context)

    private var handleLinks = false

    private var withKeyboard = false

    private var onShowListener: ((AlertDialog) -> Unit)? = null

    /**
     * Stored rather than given to the builder; create attaches it to the positive button after
     * showing, so a click calls it without closing the dialog.
     */
    private var positiveNoDismissButton: ((AlertDialog) -> Unit)? = null

    /**
     * Attached to the negative button on show, in the same way as the positive one.
     */
    private var negativeNoDismissButton: ((AlertDialog) -> Unit)? = null

    /**
     * Called with the clicked row position; installed directly on the dialog's list view on show,
     * replacing the builder's click handling.
     */
    private var noDismissAdapter: ((AlertDialog, Int) -> Unit)? = null

    fun setTitle(title: CharSequence?): AlertDialogBuilder {
        // Inflated with no parent, so the root's layout params from dialog_title are not applied;
        // the container becomes the custom title.
        val viewContainer = LayoutInflater.from(context).inflate(R.layout.dialog_title, null) as ViewGroup

        val viewTitle = viewContainer.findViewById<TextView>(R.id.text)
        viewTitle.text = title
        builder.setCustomTitle(viewContainer)

        return this
    }

    fun setTitle(titleId: Int): AlertDialogBuilder {
        setTitle(context.getString(titleId))
        return this
    }

    fun setMessage(message: CharSequence?): AlertDialogBuilder {
        val viewContainer = LayoutInflater.from(context).inflate(R.layout.dialog_text, null) as ViewGroup

        val viewMessage = viewContainer.findViewById<TextView>(R.id.message)
        viewMessage.text = message
        // The builder holds a single content view, so a later setView call replaces this message
        // and vice versa.
        builder.setView(viewContainer)

        return this
    }

    fun setMessage(messageId: Int): AlertDialogBuilder {
        setMessage(context.getString(messageId))
        return this
    }

    fun setView(view: View): AlertDialogBuilder {
        builder.setView(view)
        return this
    }

    fun setMultiChoiceItems(
            items: Array<out CharSequence>,
            items_checked: BooleanArray,
            listener: ((AlertDialog, Int, Boolean) -> Unit)?
    ): AlertDialogBuilder {
        if (listener != null) {
            // The platform callback passes a DialogInterface; the cast holds because this builder
            // always creates an AlertDialog.
            builder.setMultiChoiceItems(items, items_checked) { dialog, which, isChecked ->
                listener((dialog as AlertDialog), which, isChecked)
            }
        } else {
            builder.setMultiChoiceItems(items, items_checked, null)
        }
        return this
    }

    fun setAdapter(adapter: ListAdapter, listener: ((AlertDialog, Int) -> Unit)?): AlertDialogBuilder {
        if (listener != null) {
            builder.setAdapter(adapter
            ) { dialog, which -> listener((dialog as AlertDialog), which) }
        } else {
            builder.setAdapter(adapter, null)
        }
        return this
    }

    // workaround for the setAdapter(adapter, listener) closing the dialog
    fun setNoDismissAdapter(adapter: ListAdapter, listener: ((AlertDialog, Int) -> Unit)?): AlertDialogBuilder {
        // A null listener still lets the builder show the list; the stored listener is wired up on
        // show.
        builder.setAdapter(adapter, null)

        noDismissAdapter = listener
        return this
    }

    fun setPositiveButton(textId: Int, listener: ((AlertDialog) -> Unit)? = null): AlertDialogBuilder {
        return setPositiveButton(context.getString(textId), listener)
    }

    fun setPositiveButton(text: String, listener: ((AlertDialog) -> Unit)?): AlertDialogBuilder {
        if (listener != null) {
            builder.setPositiveButton(text) { dialog, which ->
                listener((dialog as AlertDialog))
            }
        } else {
            builder.setPositiveButton(text, null);
        }
        return this
    }

    // workaround for the setPositiveButton(text, listener) closing the dialog
    fun setPositiveNoDismissButton(textId: Int, listener: ((AlertDialog) -> Unit)?): AlertDialogBuilder {
        // With a null listener the platform button still closes the dialog on click, which is why
        // create overrides its click handler after showing.
        builder.setPositiveButton(textId, null)

        positiveNoDismissButton = listener
        return this
    }

    fun setNegativeButton(textId: Int, listener: ((AlertDialog) -> Unit)? = null): AlertDialogBuilder {
        return setNegativeButton(context.getString(textId), listener)
    }

    fun setNegativeButton(text: String, listener: ((AlertDialog) -> Unit)?): AlertDialogBuilder {
        if (listener != null) {
            builder.setNegativeButton(text) { dialog, which ->
                listener((dialog as AlertDialog))
            }
        } else {
            builder.setNegativeButton(text, null)
        }
        return this
    }

    fun setNeutralButton(textId: Int, listener: ((AlertDialog) -> Unit)? = null): AlertDialogBuilder {
        return setNeutralButton(context.getString(textId), listener)
    }

    fun setNeutralButton(text: String, listener: ((AlertDialog) -> Unit)?): AlertDialogBuilder {
        if (listener != null) {
            builder.setNeutralButton(text) { dialog, which ->
                listener((dialog as AlertDialog))
            }
        } else {
            builder.setNeutralButton(text, null)
        }
        return this
    }

    fun setOnCancelListener(listener: (dialog: AlertDialog) -> Unit): AlertDialogBuilder {
        builder.setOnCancelListener { dialog -> listener((dialog as AlertDialog)) }

        return this
    }

    fun setCancellable(cancellable: Boolean): AlertDialogBuilder {
        builder.setCancelable(cancellable)

        return this
    }

    /**
     * Only sets a flag; create applies the matching soft-input mode.
     */
    fun withKeyboard(): AlertDialogBuilder {
        withKeyboard = true
        return this
    }

    fun handleLinks(): AlertDialogBuilder {
        handleLinks = true
        return this
    }

    fun create(): AlertDialog {
        val dialog = builder.create()
        if (withKeyboard) {
            // On API 30 and later the keyboard is requested visible when the dialog opens; older
            // versions instead get ADJUST_RESIZE, so the window resizes around the keyboard.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            } else {
                @Suppress("DEPRECATION")
                dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            }
        }

        dialog.setOnShowListener {
            if (handleLinks) {
                // Looks up the TextView from dialog_text that setMessage installs; if setView
                // replaced it, the lookup returns null and links are left alone.
                val messageView = dialog.findViewById<TextView>(R.id.message)
                if (messageView != null) {
                    messageView.movementMethod = LinkMovementMethod.getInstance(); // without this line links do not open
                    messageView.isClickable = false;
                }
            }

            onShowListener?.let { it(dialog) }

            // can be set here, as the getButton(ID) call requires the dialog to be shown already
            positiveNoDismissButton?.let { listener ->
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener { listener(dialog) }
            }
            negativeNoDismissButton?.let { listener ->
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener { listener(dialog) }
            }
            // Replacing the list view's item click listener bypasses the builder's handler, which
            // would dismiss the dialog after a click.
            noDismissAdapter?.let { listener ->
                dialog.listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, which, _ ->
                    listener(dialog, which)
                }
            }
        }

        return dialog
    }

    fun show(): AlertDialog {
        val dialog = create()
        dialog.show()
        return dialog
    }

}
