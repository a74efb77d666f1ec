/*
 * Binds the delete_observations_activity layout: a confirmation switch, a delete button and a text
 * view under a RelativeLayout root. Both inflate overloads end in bind after the optional attach.
 * bind looks up the three views in that order and throws with the resource name of the first
 * absent id; otherwise it casts the root and returns the binding.
 */
package ch.elvinix.florapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBindings;

import ch.elvinix.florapp.R;

public final class DeleteObservationsActivityBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Declared as the AppCompat SwitchCompat, so the layout must use that class or a subclass for
   * the id confirmation.
   */
  @NonNull
  public final SwitchCompat confirmation;

  @NonNull
  public final Button delete;

  @NonNull
  public final TextView text;

  private DeleteObservationsActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull SwitchCompat confirmation, @NonNull Button delete, @NonNull TextView text) {
    this.rootView = rootView;
    this.confirmation = confirmation;
    this.delete = delete;
    this.text = text;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeleteObservationsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeleteObservationsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must not be null, because addView is then called on it.
    View root = inflater.inflate(R.layout.delete_observations_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeleteObservationsActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.confirmation;
      SwitchCompat confirmation = ViewBindings.findChildViewById(rootView, id);
      if (confirmation == null) {
        break missingId;
      }

      id = R.id.delete;
      Button delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      return new DeleteObservationsActivityBinding((RelativeLayout) rootView, confirmation, delete,
          text);
    }
    // Reached only through a break, so id is the last one assigned before the failing lookup; for
    // example, it is R.id.delete when the button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
