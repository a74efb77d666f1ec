/*
 * Binds the delete_account_confirmation_dialog layout, a LinearLayout root holding one required
 * CheckBox with id anonymize. inflate creates the tree, can add it to a parent, and calls bind.
 * bind returns the binding, or throws with the checkbox id's resource name when the checkbox is
 * absent.
 */
package ch.elvinix.florapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import ch.elvinix.florapp.R;

public final class DeleteAccountConfirmationDialogBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The binding only holds this reference; reading or changing the checked state is up to the
   * caller.
   */
  @NonNull
  public final CheckBox anonymize;

  private DeleteAccountConfirmationDialogBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox anonymize) {
    this.rootView = rootView;
    this.anonymize = anonymize;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeleteAccountConfirmationDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Forwards with a null parent and no attach, so the returned root belongs to no view group
    // until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeleteAccountConfirmationDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.delete_account_confirmation_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeleteAccountConfirmationDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.anonymize;
      CheckBox anonymize = ViewBindings.findChildViewById(rootView, id);
      if (anonymize == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here.
      return new DeleteAccountConfirmationDialogBinding((LinearLayout) rootView, anonymize);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
