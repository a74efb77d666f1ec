/*
 * Gives typed access to the two buttons, the confirmation switch and the text view of the
 * change_user_warning_activity layout. The one-argument inflate delegates with no parent and no
 * attach, while the three-argument one builds the tree and may add it to a parent. Both finish in
 * bind, which finds the four children by id and throws naming the first one absent.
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

public final class ChangeUserWarningActivityBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button cancel;

  /**
   * The layout must declare a SwitchCompat or a subclass under this id; any other widget type
   * makes the typed lookup in bind throw ClassCastException.
   */
  @NonNull
  public final SwitchCompat confirmation;

  @NonNull
  public final Button finish;

  @NonNull
  public final TextView text;

  private ChangeUserWarningActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull Button cancel, @NonNull SwitchCompat confirmation, @NonNull Button finish,
      @NonNull TextView text) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.confirmation = confirmation;
    this.finish = finish;
    this.text = text;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChangeUserWarningActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout params from a container and is attached nowhere,
    // leaving its placement to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChangeUserWarningActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.change_user_warning_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChangeUserWarningActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // Lookups run cancel, confirmation, finish, text, and this order decides which id the error
      // reports when more than one is absent.
      id = R.id.cancel;
      Button cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.confirmation;
      SwitchCompat confirmation = ViewBindings.findChildViewById(rootView, id);
      if (confirmation == null) {
        break missingId;
      }

      id = R.id.finish;
      Button finish = ViewBindings.findChildViewById(rootView, id);
      if (finish == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // This cast succeeds only for a RelativeLayout root.
      return new ChangeUserWarningActivityBinding((RelativeLayout) rootView, cancel, confirmation,
          finish, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
